/*
 * Base for text boxes that show word-wrapped text with inline colour changes. setText strips
 * colour-code characters from the text, records each code's colour and the plain-text position
 * where it takes effect, and wraps the plain text into lines. paint then centres a bordered box
 * and draws character by character, switching colour at those positions. show publishes the panel
 * and its display time through GameData. setText must have run before paint, which reads lines,
 * colors and colorOffsets.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class TextPanel {
    private int displayTime = 2000;
    private int[] colors;
    public boolean modal = true;
    private int[] colorOffsets;
    public String[] lines;

    public final void setDisplayTime(int time) {
        // -1 is the one special value and maps to the largest int; any other value, including 0 or
        // a negative, is stored as given.
        if (time == -1) {
            this.displayTime = Integer.MAX_VALUE;
        } else {
            this.displayTime = time;
        }

    }

    public final void show() {
        // The display time is handed over through GameData.panelDuration, replacing whatever the
        // previous panel left there.
        GameData.currentPanel = this;
        GameData.panelDuration = this.displayTime;
    }

    public void paint(Graphics g) {
        // The box width is measured from the first line alone.
        int textWidth = GameData.font.stringWidth(lines[0]);
        // Shift binds looser than minus, so this is (screenWidth - width) >> 1: a 100-pixel line
        // on a 240-pixel screen starts at 70. Multi-line text starts at one eighth of the width.
        int boxX = lines.length == 1 ? GameData.screenWidth - GameData.font.stringWidth(lines[0]) >> 1 : GameData.screenWidth >> 3;
        // Centres the block vertically: 3 lines of height 16 on a 320-pixel screen give (320 - 48)
        // >> 1 = 136.
        int boxY = GameData.screenHeight - lines.length * GameData.fontHeight >> 1;
        // Counts characters across all lines, matching colorOffsets, which index the unwrapped
        // plain text.
        int charIndex = 0;
        // The border sits 5 pixels outside the text on every side, hence -5 and +10.
        UiDraw.drawBorderedBox(g, UiDraw.borderCornerImage, UiDraw.borderEdgeImage, boxX - 5, boxY - 5, textWidth + 10, GameData.fontHeight * lines.length + 10, 0x391511);
        int xPos = boxX;
        int yPos = boxY;
        // colors[0] is the leading code's colour, which setText guarantees by prepending a default
        // code when the text does not start with one.
        g.setColor(this.colors[0]);

        for (int i = 0; i < this.lines.length; ++i) {
            for (int offset = 0; offset < this.lines[i].length(); ++offset) {
                // switch colour where a colour code stood in the original text
                for (int j = 0; j < this.colorOffsets.length; ++j) {
                    if (charIndex == this.colorOffsets[j]) {
                        g.setColor(this.colors[j]);
                        break;
                    }
                }

                char ch = this.lines[i].charAt(offset);
                g.drawChar(ch, xPos, yPos, Graphics.TOP | Graphics.LEFT);
                // Advances by each glyph's own width, so proportional fonts line up.
                xPos += g.getFont().charWidth(ch);
                ++charIndex;
            }

            xPos = boxX;
            yPos += GameData.fontHeight;
        }

    }

    /**
     * width is the pixel width handed to GameUtil.wrapText for line breaking.
     */
    protected final void setText(String text, int width) {
        text = GameUtil.expandBrackets(null, text);
        int count = 0;

        int i;
        char ch;
        for (i = 0; i < text.length(); ++i) {
            ch = text.charAt(i);
            if (ColorCode.indexOf(ch) != -1) {
                ++count;
            }
        }

        // These first-pass arrays are replaced below once a default code may have been prepended;
        // from this pass only plainText is kept, for wrapping.
        this.colors = new int[count];
        this.colorOffsets = new int[count];
        int colorPos = 0;
        StringBuffer plainText = new StringBuffer();

        for (i = 0; i < text.length(); ++i) {
            ch = text.charAt(i);
            int index = ColorCode.indexOf(ch);
            if (index != -1) {
                this.colors[colorPos] = ColorCode.colors[index];
                this.colorOffsets[colorPos] = i - colorPos;
                ++colorPos;
            } else {
                plainText.append(ch);
            }
        }

        this.lines = GameUtil.wrapText(GameData.font, plainText.toString(), width);
        boolean needsPrefix = true;

        for (i = 0; i < ColorCode.codes.length; ++i) {
            // Requires non-empty expanded text: charAt(0) on an empty string throws
            // StringIndexOutOfBoundsException.
            if (text.charAt(0) == ColorCode.codes[i]) {
                needsPrefix = false;
                break;
            }
        }

        // text without a leading colour code gets the default one
        if (needsPrefix) {
            text = new StringBuffer(String.valueOf('D')).append(text).toString();
        }

        StringBuffer strippedText = new StringBuffer();

        for (int pos = 0; pos < text.length(); ++pos) {
            boolean keep = true;

            for (i = 0; i < ColorCode.codes.length; ++i) {
                if (text.charAt(pos) == ColorCode.codes[i]) {
                    keep = false;
                    break;
                }
            }

            if (keep) {
                strippedText.append(text.charAt(pos));
            }
        }

        int codeCount = 0;

        for (i = 0; i < text.length(); ++i) {
            ch = text.charAt(i);
            if (ColorCode.indexOf(ch) != -1) {
                ++codeCount;
            }
        }

        // These final arrays are the ones paint reads. A prepended code lands at offset 0, so the
        // other offsets equal their first-pass values.
        this.colors = new int[codeCount];
        this.colorOffsets = new int[codeCount];
        i = 0;
        StringBuffer remainingText = new StringBuffer();

        for (int pos = 0; pos < text.length(); ++pos) {
            ch = text.charAt(pos);
            int codeIndex = ColorCode.indexOf(ch);
            if (codeIndex != -1) {
                this.colors[i] = ColorCode.colors[codeIndex];
                // Subtracting the codes already seen maps a text index to a plain-text index: in
                // "XabYc" with codes X and Y, Y at index 3 gets offset 2, just before c.
                this.colorOffsets[i] = pos - i;
                ++i;
            } else {
                remainingText.append(ch);
            }
        }

    }
}
