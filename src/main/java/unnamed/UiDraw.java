/*
 * Static UI drawing helpers: outlined text, boxes framed by tiled corner and edge images, number
 * strings cut from bitmap font strips, and region copies with exceptions swallowed. The methods
 * that narrow the clip save the caller's clip first and restore it at the end, so callers keep
 * their own clipping.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class UiDraw {
  public static Image borderCornerImage = GameUtil.loadImage("/rpg/add/border0.png");
  public static Image borderEdgeImage = GameUtil.loadImage("/rpg/add/border1.png");
  /**
   * Glyph order of every font strip; its 13 entries set the cell width as strip width / 13.
   */
  private static char digitChars[]= new char[]{
    '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '.', '/', '%'};
  /**
   * Indexed by the type argument of drawNumber.
   */
  private static Image[] fontImages = new Image[]{
    GameUtil.loadImage("/rpg/add/U23.png"),
    GameUtil.loadImage("/rpg/add/number_s.png"),
    GameUtil.loadImage("/rpg/add/number_l.png")};
  
  public static void drawText(Graphics g, String s, int x, int y, int anchor) {
    g.drawString(s, x, y, anchor);
  }
  
  // anchor is ignored; the text is always centered on its baseline
  public static void drawOutlinedText(Graphics g, String s, int x, int y, int anchor, int outline, int color) {
    // Draws the text in the outline colour at all eight one-pixel offsets, then the fill colour on
    // top, which gives a one-pixel outline.
    g.setColor(outline);
    g.drawString(s, x - 1, y - 1, Graphics.HCENTER | Graphics.BASELINE);
    g.drawString(s, x, y - 1, Graphics.HCENTER | Graphics.BASELINE);
    g.drawString(s, x + 1, y - 1, Graphics.HCENTER | Graphics.BASELINE);
    g.drawString(s, x - 1, y, Graphics.HCENTER | Graphics.BASELINE);
    g.drawString(s, x + 1, y, Graphics.HCENTER | Graphics.BASELINE);
    g.drawString(s, x - 1, y + 1, Graphics.HCENTER | Graphics.BASELINE);
    g.drawString(s, x, y + 1, Graphics.HCENTER | Graphics.BASELINE);
    g.drawString(s, x + 1, y + 1, Graphics.HCENTER | Graphics.BASELINE);
    g.setColor(color);
    g.drawString(s, x, y, Graphics.HCENTER | Graphics.BASELINE);
  }
  
  /**
   * Fills inside a one-pixel margin, then tiles the edge image along the top and rotated copies of
   * it along the bottom, left and right. The corners are drawn last, mirrored or rotated, so they
   * cover the ends of the edges; everything is clipped to the box.
   */
  public static void drawBorderedBox(Graphics g, Image corner, Image edge, int x, int y, int width, int height, int fillColor) {
    int cx=g.getClipX(), cy=g.getClipY(), cw=g.getClipWidth(), ch=g.getClipHeight();
    g.setClip(x,y,width,height);
    g.setColor(fillColor);
    g.fillRect(x+1, y+1, width-2, height-2);
    
    int w = edge.getWidth();
    int h = edge.getHeight();
    int cornerW = corner.getWidth();
    int cornerH = corner.getHeight();
    for (int dx = cornerW; dx < width - (cornerW - w << 1); dx += w) {
      g.drawImage(edge, x + dx, y, Graphics.TOP | Graphics.LEFT);
    }
    for (int dx = cornerW; dx < width - (cornerW - w << 1); dx += w) {
      g.drawRegion(edge, 0, 0, w, h, Sprite.TRANS_MIRROR_ROT180, x + dx, y + height - h, Graphics.TOP | Graphics.LEFT);
    }
    for (int dy = cornerH; dy < height - (cornerH - w << 1); dy += w) {
      g.drawRegion(edge, 0, 0, w, h, Sprite.TRANS_ROT270, x, y + dy, Graphics.TOP | Graphics.LEFT);
    }
    for (int dy = cornerH; dy < height - (cornerH - w << 1); dy += w) {
      g.drawRegion(edge, 0, 0, w, h, Sprite.TRANS_ROT90, x + width - h, y + dy, Graphics.TOP | Graphics.LEFT);
    }
    g.drawImage(corner, x, y, Graphics.TOP | Graphics.LEFT);
    g.drawRegion(corner, 0, 0, cornerW, cornerH, Sprite.TRANS_MIRROR, x + width - cornerW, y, Graphics.TOP | Graphics.LEFT);
    g.drawRegion(corner, 0, 0, cornerW, cornerH, Sprite.TRANS_MIRROR_ROT180, x, y + height - cornerH, Graphics.TOP | Graphics.LEFT);
    g.drawRegion(corner, 0, 0, cornerW, cornerH, Sprite.TRANS_ROT180, x + width - cornerW, y + height - cornerH, Graphics.TOP | Graphics.LEFT);
    g.setClip(cx,cy,cw,ch);
  }
  
  /**
   * Draws each character by clipping to one cell and shifting the whole strip left so the wanted
   * glyph falls into that cell. '.', '/' and '%' become codes 58 to 60, so glyph - 48 gives cells
   * 10 to 12 after the digits' cells 0 to 9. For example, '7' with 8-pixel cells shifts the strip
   * 56 pixels left.
   */
  public static void drawNumber(Graphics g, String s, int x, int y, int type, int hAlign, int vAlign) {
    int cx=g.getClipX(), cy=g.getClipY(), cw=g.getClipWidth(), ch=g.getClipHeight();
    int digitW = fontImages[type].getWidth() / digitChars.length;
    int digitH = fontImages[type].getHeight();
    int top = y;
    switch (hAlign) {
      case Graphics.HCENTER:
        // Horizontal alignment moves the start x back by half or all of the string width.
        x -= s.length() * digitW / 2;
        break;
      case Graphics.RIGHT:
        x -= s.length() * digitW;
        break;
    }
    switch (vAlign) {
      case Graphics.VCENTER:
        top -= digitH >> 1;
        break;
      case Graphics.BOTTOM:
        top -= digitH;
        break;
    }
    char chars[] = s.toCharArray();
    for (int i = 0; i < chars.length; ++i) {
      char glyph;
      if((glyph=chars[i]) == '.') {
        glyph = 58;
      } else if(chars[i] == '/') {
        glyph = 59;
      } else if(chars[i] == '%') {
        glyph = 60;
      }
      g.setClip(x + i * digitW, top, digitW, digitH);
      // The strip is anchored at y with vAlign while the clip starts at the adjusted top, so both
      // frame the same cell.
      g.drawImage(fontImages[type], x + i * digitW - (glyph - 48) * digitW, y, Graphics.LEFT | vAlign);
    }
    g.setClip(cx,cy,cw,ch);
  }
  
  /**
   * An exception from Graphics.drawRegion, such as for a source region outside the image, is
   * swallowed, and nothing is drawn.
   */
  public static void drawRegion(Graphics g, Image image, int x, int y, int src_x, int src_y, int width, int height, int trans) {
    try {
      g.drawRegion(image, src_x, src_y, width, height, trans, x, y, Graphics.TOP | Graphics.LEFT);
    } catch (Exception e) {}
  }
  
  public static void drawRegionFromOrigin(Graphics g, Image image, int x, int y, int x_src, int y_src, int width, int height, int trans) {
    try {
      g.drawRegion(image, 0, 0, width, height, trans, x, y, Graphics.TOP | Graphics.LEFT);
    } catch (Exception e) {}
  }
  
  /**
   * Shows a width by height window at x, y by drawing the whole image shifted x_src pixels left
   * under a temporary clip.
   */
  public static void drawImageClipped(Graphics g, Image image, int x, int y, int x_src, int y_src, int width, int height) {
    int cx=g.getClipX(), cy=g.getClipY(), cw=g.getClipWidth(), ch=g.getClipHeight();
    g.setClip(x, y, width, height);
    g.drawImage(image, x - x_src, y, 0);
    g.setClip(cx,cy,cw,ch);
  }
}
