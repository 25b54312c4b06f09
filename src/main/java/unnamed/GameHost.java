package unnamed;

/**
 * What the screens need of the canvas that hosts them: repainting, and stopLoop, which stops the
 * game loop so that the MIDlet exits.
 */
public interface GameHost {
	void repaint();

	void serviceRepaints();

	void stopLoop();
}
