/*
 * One drawing step of a sprite: either a region of a loaded image or a colored shape or text.
 * SpriteData calls load in sequence to read each step's type and fields from the sprite file, and
 * Frame calls draw with the part's offset position and transform. The type read by load decides
 * both which fields are read and which Graphics call draw makes, so the two switches must stay in
 * step.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 绘制指令类
 */
public final class DrawCommand {

    private int type;
    /**
     * Stays -1 for image parts, because type 0 never reads a color.
     */
    private int color = -1;
    private String text;
    private int textAnchor;
    private int index;
    /**
     * Top-left corner of the source region inside the image, used by type 0 only.
     */
    private short imageX;
    private short imageY;
    /**
     * Width and height for images, rectangles, arcs and text-less shapes, or the end point offset
     * for lines and triangles; Frame.getBounds reads them directly, swapping them for transforms
     * of 4 or more.
     */
    protected short extentX;
    protected short extentY;
    /**
     * Third triangle corner for types 4 and 5, start and arc angles for arcs (types 6, 7), and
     * corner arc size for rounded rectangles (types 8, 9).
     */
    private int pointX;
    private int pointY;
    private Image image;

    /**
     * 绘制DrawCommand
     */
    protected final void draw(Graphics g, int x, int y, byte transform) {
        // The color is set on every draw since the Graphics object is shared with other parts.
        g.setColor(this.color);
        switch (this.type) {
            case 0:
                // Only this case uses transform; every shape ignores it.
                UiDraw.drawRegion(g, this.image, x, y, this.imageX, this.imageY, this.extentX, this.extentY, transform);
                break;
            case 1:
                // extentX and extentY are the end point's offset from x and y.
                g.drawLine(x, y, x + this.extentX, y + this.extentY);
                break;
            case 2:
                g.drawRect(x, y, this.extentX, this.extentY);
                break;
            case 3:
                g.fillRect(x, y, this.extentX, this.extentY);
                break;
            case 4:
                // The outline of the triangle that type 5 fills.
                g.drawLine(x, y, x + this.extentX, y + this.extentY);
                g.drawLine(x + this.pointX, y + this.pointY, x + this.extentX, y + this.extentY);
                g.drawLine(x + this.pointX, y + this.pointY, x, y);
                break;
            case 5:
                // The three corners are (x,y) and the extent and pointX/pointY offsets from it.
                g.fillTriangle(x, y, x + this.extentX, y + this.extentY, x + this.pointX, y + this.pointY);
                break;
            case 6:
                // Per the MIDP Graphics API, the last two arguments are the start angle and the
                // arc's extent in degrees.
                g.drawArc(x, y, this.extentX, this.extentY, this.pointX, this.pointY);
                break;
            case 7:
                g.fillArc(x, y, this.extentX, this.extentY, this.pointX, this.pointY);
                break;
            case 8:
                // Here pointX and pointY are the width and height of the corner arcs.
                g.drawRoundRect(x, y, this.extentX, this.extentY, this.pointX, this.pointY);
                break;
            case 9:
                g.fillRoundRect(x, y, this.extentX, this.extentY, this.pointX, this.pointY);
                break;
            case 10:
                // An unknown type draws nothing, though the color is still set.
                UiDraw.drawText(g, this.text, x, y, this.textAnchor);
        }
    }

    /**
     * 加载Drawcommand
     * @param index 具体下标
     * @param input 输入流
     * @param data 数据
     */
    protected final void load(int index, DataInputStream input, SpriteData data) {
        // After the type byte, type 0 reads four shorts and an image index byte. Types 1 to 3 read
        // an int color and two shorts, 4 to 9 an int color and four shorts, and 10 an int color, a
        // UTF string and an int anchor. Other types read nothing more. Errors are swallowed.
        try {
            // The position of this part in the sprite's drawParts table.
            this.index = index;
            this.type = input.readByte();
            switch (this.type) {
                case 0:
                    this.imageX = input.readShort();
                    this.imageY = input.readShort();
                    this.extentX = input.readShort();
                    this.extentY = input.readShort();
                    // The image index refers to data.images, so images must be loaded before any
                    // draw command.
                    this.image = data.images[input.readByte()];
                    break;
                case 1:
                    this.color = input.readInt();
                    this.extentX = input.readShort();
                    this.extentY = input.readShort();
                    break;
                case 2:
                    this.color = input.readInt();
                    this.extentX = input.readShort();
                    this.extentY = input.readShort();
                    break;
                case 3:
                    this.color = input.readInt();
                    this.extentX = input.readShort();
                    this.extentY = input.readShort();
                    break;
                case 4:
                    this.color = input.readInt();
                    this.extentX = input.readShort();
                    this.extentY = input.readShort();
                    this.pointX = input.readShort();
                    this.pointY = input.readShort();
                    break;
                case 5:
                    this.color = input.readInt();
                    this.extentX = input.readShort();
                    this.extentY = input.readShort();
                    this.pointX = input.readShort();
                    this.pointY = input.readShort();
                    break;
                case 6:
                    this.color = input.readInt();
                    this.extentX = input.readShort();
                    this.extentY = input.readShort();
                    this.pointX = input.readShort();
                    this.pointY = input.readShort();
                    break;
                case 7:
                    this.color = input.readInt();
                    this.extentX = input.readShort();
                    this.extentY = input.readShort();
                    this.pointX = input.readShort();
                    this.pointY = input.readShort();
                    break;
                case 8:
                    this.color = input.readInt();
                    this.extentX = input.readShort();
                    this.extentY = input.readShort();
                    this.pointX = input.readShort();
                    this.pointY = input.readShort();
                    break;
                case 9:
                    this.color = input.readInt();
                    this.extentX = input.readShort();
                    this.extentY = input.readShort();
                    this.pointX = input.readShort();
                    this.pointY = input.readShort();
                    break;
                case 10:
                    this.color = input.readInt();
                    this.text = input.readUTF();
                    this.textAnchor = input.readInt();
            }
        } catch (Exception e) {
        }
    }
}
