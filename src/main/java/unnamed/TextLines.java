package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextLines extends TextPanel {
    public TextLines(String str) {
        lines = GameUtil.split(str, "|");
        modal = false;
    }

    /**
     * Each line sits one font height below the last, all shifted down by half of viewHeight.
     */
    public final void paint(Graphics g) {
        g.setColor(ColorCode.colors[0]);
        for (int i = 0; i < lines.length; i++)
            g.drawString(lines[i], 0, GameData.viewHeight / 2 + GameData.fontHeight * i, Graphics.TOP | Graphics.LEFT);
    }
}
