package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The music player: one MIDI song from the resources, /name.mid, played repeat times (-1 for
 * ever, 0 once). Where the phone has no sound device the player stays empty and the game goes on
 * silent.
 */
public final class MidiPlayer {
	private Player player;

	public MidiPlayer(String name) {
		this(name, -1);
	}

	public MidiPlayer(String name, int repeat) {
		try {
			player = Manager.createPlayer(MidiPlayer.class.getResourceAsStream("/" + name + ".mid"), "audio/midi");
			player.realize();
			if (repeat != 0) {
				player.setLoopCount(repeat);
			}
		} catch (Exception e) {
			player = null;
		}
	}

	public final void play() {
		try {
			if (player != null) {
				player.start();
			}
		} catch (Exception e) {
		}
	}

	/** The song stops where it is; showing the game again starts a new player. */
	public final void pause() {
		stop();
	}

	public final void stop() {
		try {
			if (player != null) {
				player.stop();
			}
		} catch (Exception e) {
		}
	}

	public final void close() {
		if (player != null) {
			player.close();
			player = null;
		}
	}
}
