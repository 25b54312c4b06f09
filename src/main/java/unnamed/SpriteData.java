/*
 * Loads one sprite file into its images, draw commands, frames and animations, in that order,
 * since each later table looks entries up in the earlier ones. Images are shared across all sprite
 * data through a static cache. A path containing "link" first reads a small file of per-image
 * indices, then loads the sprite file whose name drops that marker, and its images are loaded and
 * cached per index.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * 精灵数据类
 * 表示一个精灵的帧、动画和图像资源
 */
public final class SpriteData {

    protected DrawCommand[] drawParts;
    protected Frame[] frames;
    protected Animation[] animations;
    protected Image[] images;
    private String[] imageNames;
    /**
     * Keys are the image name, or index plus "." plus name for linked images.
     */
    private static Hashtable imageCache = new Hashtable();
    private byte[] linkIndices = null;
    private boolean linked;
    /**
     * Keeps the path as given, including any "link" marker, because AnimatedSprite looks entries
     * up by it.
     */
    public String path;

    /**
     * 根据路径加载精灵
     * @param path 精灵数据路径
     * @param appendPng 是否给图片名追加.png后缀
     */
    public SpriteData(String path, boolean appendPng) {
        this.path = path;
        if (path.indexOf("link") != -1) {
            this.linked = true;
            DataInputStream input = GameUtil.openResource(path);

            try {

                // One signed byte gives the count, then one byte per index.
                this.linkIndices = new byte[input.readByte()];

                for (int i = 0; i < this.linkIndices.length; i++) {
                    this.linkIndices[i] = input.readByte();
                }
                input.close();
            } catch (IOException e) {
            }

            // Removes "link" plus the two characters after it: "s/linkxyhero.bin" becomes
            // "s/hero.bin".
            path = path.substring(0, path.indexOf("link")) + path.substring(path.indexOf("link") + 6);
        }

        DataInputStream input = GameUtil.openResource(path);
        this.load(input, appendPng);
        try {
            input.close();
        } catch (Exception e) {
        }
    }

    /**
     * 从缓存或文件读取图片
     * @param path 图片路径
     * @return 图片
     */
    private static Image loadImage(String path) {
        Image image;
        if (imageCache.containsKey(path)) {
            image = (Image) imageCache.get(path);
            return image;
        } else {
            image = GameUtil.loadImage("/rpg/sprite/" + path);
            imageCache.put(path, image);
            return image;
        }
    }

    /**
     * 加载精灵
     * @param input 输入流
     * @param appendPng 为真时给图片名追加.png后缀，且不按链接索引加载图片
     */
    private void load(DataInputStream input, boolean appendPng) {
        // Errors end loading silently, leaving later tables null or partly filled.
        try {
            int imageCount = input.readByte();
            this.images = new Image[imageCount];
            this.imageNames = new String[imageCount];

            for (int i = 0; i < this.images.length; i++) {
                this.imageNames[i] = input.readUTF();

                if (appendPng) {
                    this.imageNames[i] = this.imageNames[i] + ".png";
                }

                // Linked sprites loaded without appendPng need one linkIndices entry per image.
                this.images[i] = !appendPng && this.linked ? this.loadImageWithIndex(this.imageNames[i], this.linkIndices[i]) : loadImage(this.imageNames[i]);
            }

            int drawPartCount = input.readShort();
            this.drawParts = new DrawCommand[drawPartCount];

            for (int i = 0; i < drawPartCount; i++) {
                this.drawParts[i] = new DrawCommand();
                this.drawParts[i].load(i, input, this);
            }

            int frameCount = input.readShort();
            this.frames = new Frame[frameCount];

            for (int i = 0; i < this.frames.length; i++) {
                this.frames[i] = new Frame();
                this.frames[i].load(i, input, this);
            }

            int animationCount = input.readShort();
            this.animations = new Animation[animationCount];

            for (int i = 0; i < animationCount; i++) {
                this.animations[i] = new Animation();
                this.animations[i].load(i, input, this);
            }
        } catch (Exception e) {
        }
    }

    private Image loadImageWithIndex(String name, int index) {
        // For index 2 and name "a.png" the cache key is "2.a.png".
        String key = index + "." + name;
        Image image;

        if (imageCache.containsKey(key)) {
            image = (Image) imageCache.get(key);
            return image;
        } else {
            image = GameUtil.loadImageWithIndex("/rpg/sprite/" + name, index);
            imageCache.put(key, image);
            return image;
        }
    }

    /**
     * Removes each image name from the shared cache and drops this sprite's references to its
     * images.
     */
    public final void release() {
        for (int i = 0; i < this.images.length; i++) {
            imageCache.remove(this.imageNames[i]);
            this.images[i] = null;
        }
    }
}
