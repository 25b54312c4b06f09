/*
 * Caches images by path: loadImage returns the stored image for a path whatever index is given,
 * and otherwise loads "/rpg/img/" plus path with that index and stores it.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * 图片缓存抽象类
 */
public abstract class ImageCache {

    private Hashtable cache = new Hashtable();

    /**
     * 加载图片
     * @param path 图片路径
     * @param index 传给图片加载的索引
     * @return 加载的图片
     */
    public final Image loadImage(String path, int index) {
        if (this.cache.containsKey(path)) {
            return (Image) this.cache.get(path);
        } else {
            Image image = GameUtil.loadImageWithIndex("/rpg/img/" + path, index);

            if (!this.cache.containsKey(path)) {
                this.cache.put(path, image);
            }

            return image;
        }
    }

    /**
     * 清空缓存
     */
    public void clear() {
        this.cache.clear();
    }
}
