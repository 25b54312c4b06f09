package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A screen picture in GameData.pictures, drawn over the title screen while no map is loaded.
 * Script op 59 adds one under a label, op 74 releases and drops every one of a label.
 */
public abstract class Widget {

	public int x;
	public int y;
	public String label;

	public Widget(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public abstract void render(Graphics g, int offsetX, int offsetY);

	public abstract void release();
}
