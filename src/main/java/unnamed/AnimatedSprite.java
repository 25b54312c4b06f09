/*
 * Animated sprites share one SpriteData per file path through three static vectors at matching
 * indices (path, data, reference count): the constructor reuses an entry and bumps its count or
 * loads a new one, and releaseData undoes exactly one such reference. Callers call play once per
 * update to advance the chosen animation, then draw the current frame at a position. The static
 * overlap tests compare typed FrameBox lists from two frames placed at given positions. Each
 * instance should call releaseData once when done, since the counts only stay right if
 * construction and release are paired.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 动画精灵类
 * 表示一个精灵和它的动画
 */
public final class AnimatedSprite {

    /**
     * Index into the current animation's frames; play moves it forward and draw, getCurrentFrame
     * read it.
     */
    public int frame;
    private boolean playing = false;
    /**
     * Passes still to run; a positive count stops playback when it reaches 0, while 0 or less is
     * refilled on every play call and so never stops.
     */
    private int loopsLeft = 0;
    /**
     * Grows by 50 on each play call and is compared with the current frame's weight.
     */
    public int tick;
    public int animIndex;
    public SpriteData data;
    /**
     * pathList, dataList and refCounts are parallel and shared by all instances: the same index
     * names one file path, its loaded data and how many live sprites use it.
     */
    private static Vector pathList = new Vector();
    private static Vector dataList = new Vector();
    private static Vector refCounts = new Vector();

    /**
     * 获取动画数
     * @return 动画数
     */
    public final int getAnimationCount() {
        return this.data.animations.length;
    }

    public AnimatedSprite(String path) {
        this(path, false);
    }

    /**
     * Paths without ".bin" get it appended, so "hero" and "hero.bin" share one cache entry.
     */
    private AnimatedSprite(String path, boolean appendPng) {
        if (!path.endsWith(".bin")) {
            path = path + ".bin";
        }

        int index;
        if ((index = pathList.indexOf(path)) != -1) {
            SpriteData spriteData = (SpriteData) dataList.elementAt(index);
            int count = ((Integer) refCounts.elementAt(index)).intValue();
            refCounts.setElementAt(new Integer(count + 1), index);
            this.data = spriteData;
        } else {
            // First user of this path: the data is loaded now and its count starts at 1.
            SpriteData spriteData = new SpriteData(path, false);
            this.data = spriteData;
            pathList.addElement(path);
            dataList.addElement(spriteData);
            refCounts.addElement(new Integer(1));
        }
    }

    public final void reset() {
        this.frame = 0;
        this.tick = 0;
    }

    /**
     * Meant to be called once per update; the same anim keeps its frame and tick, while a
     * different anim restarts at frame 0, tick 0.
     */
    public final void play(int anim, int loops) {
        if (this.animIndex != anim) {
            this.frame = 0;
            this.tick = 0;
        }

        this.playing = true;
        // Only refilled when used up, so repeated calls with the same count do not restart a
        // running count.
        if (this.loopsLeft <= 0) {
            this.loopsLeft = loops;
        }

        // An out-of-range anim changes nothing further, though frame and tick may already have
        // been reset above.
        if (anim < this.data.animations.length) {
            this.animIndex = anim;
            if (this.playing) {


                // Example with weight 100 from frame 0, tick 0: calls one and two raise tick to 50
                // and 100, call three sees 100 >= 100, moves to frame 1 and leaves tick at 50.
                if (this.tick >= this.data.animations[this.animIndex].weights[this.frame]) {
                    this.tick = 0;
                    if (this.frame < this.data.animations[this.animIndex].frames.length - 1) {
                        ++this.frame;
                    } else {
                        // End of the last frame: with loops 1 the count hits 0, playback stops and
                        // frame stays on the last frame until the next play call sets playing
                        // again.
                        --this.loopsLeft;
                        if (this.loopsLeft == 0) {
                            this.playing = false;
                        } else {
                            this.frame = 0;
                        }
                    }
                }

                this.tick += 50;
            }
        }
    }

    /**
     * 绘制当前帧
     */
    public final void draw(Graphics g, int x, int y) {
        // Uses the animIndex and frame left by the last play, reset or construction.
        this.data.animations[this.animIndex].frames[this.frame].draw(g, x, y);
    }

    public final void drawFrame(Graphics g, int animIndex, int frameIndex, int x, int y) {
        this.data.animations[animIndex].frames[frameIndex].draw(g, x, y);
    }

    /**
     * Bounds come from frame 0 of the given animation only.
     */
    public final Rect getBounds(int animIndex) {
        return this.data.animations[animIndex].frames[0].getBounds();
    }

    /**
     * 判断攻击框是否互相重叠
     */
    public static boolean overlapsAttack(FrameBox[] group1Rects, int x1, int y1, FrameBox[] group2Rects, int x2, int y2) {
        // Box coordinates are frame-local, so each side is shifted by its own x and y; true on the
        // first kind 1 box of group 1 that meets a kind 0 box of group 2.
        for (int i = 0; i < group1Rects.length; ++i) {
            FrameBox rect1 = group1Rects[i];
            if (rect1.kind == 1) {
                for (int j = 0; j < group2Rects.length; ++j) {
                    FrameBox rect2 = group2Rects[j];
                    if (rect2.kind == 0 && GameUtil.rectsIntersect(rect1.x + x1, rect1.y + y1, rect1.width, rect1.height, rect2.x + x2, rect2.y + y2, rect2.width, rect2.height)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * 判断身体框是否互相重叠
     */
    public static boolean overlapsBody(FrameBox[] group1Rects, int x1, int y1, FrameBox[] group2Rects, int x2, int y2) {
        for (int i = 0; i < group1Rects.length; ++i) {
            FrameBox rect1 = group1Rects[i];
            // Same test as overlapsAttack, but kind 0 boxes on both sides.
            if (rect1.kind == 0) {
                for (int j = 0; j < group2Rects.length; ++j) {
                    FrameBox rect2 = group2Rects[j];
                    if (rect2.kind == 0 && GameUtil.rectsIntersect(rect1.x + x1, rect1.y + y1, rect1.width, rect1.height, rect2.x + x2, rect2.y + y2, rect2.width, rect2.height)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * 判断特定框是否互相重叠
     */
    public static boolean overlapsTyped(FrameBox[] group1Rects, int x1, int y1, int type1, FrameBox[] group2Rects, int x2, int y2, int type2) {
        // General form: overlapsTyped(a, x1, y1, 1, b, x2, y2, 0) gives the same answer as
        // overlapsAttack(a, x1, y1, b, x2, y2).
        for (int i = 0; i < group1Rects.length; ++i) {
            FrameBox rect1 = group1Rects[i];
            if (rect1.kind == type1) {
                for (int j = 0; j < group2Rects.length; ++j) {
                    FrameBox rect2 = group2Rects[j];
                    if (rect2.kind == type2 && GameUtil.rectsIntersect(rect1.x + x1, rect1.y + y1, rect1.width, rect1.height, rect2.x + x2, rect2.y + y2, rect2.width, rect2.height)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public final Frame getCurrentFrame() {
        return this.data.animations[this.animIndex].frames[this.frame];
    }

    public final Frame getFrame(int frameIndex) {
        // Indexes the sprite's whole frame table, not the frames of the current animation.
        return this.data.frames[frameIndex];
    }

    public final boolean isFinished() {
        return !this.playing;
    }

    /**
     * Assumes this sprite's path is still registered; a second call on the same instance can drop
     * the count for another user or throw.
     */
    public final void releaseData() {
        int index = pathList.indexOf(this.data.path);
        int count;
        if ((count = ((Integer) refCounts.elementAt(index)).intValue()) > 1) {
            refCounts.setElementAt(new Integer(count - 1), index);
        } else {
            // The shared entry is removed from all three vectors at the same index, and the data
            // is fetched before its removal so its images can be released.
            pathList.removeElementAt(index);
            SpriteData spriteData = (SpriteData) dataList.elementAt(index);
            dataList.removeElementAt(index);
            spriteData.release();
            refCounts.removeElementAt(index);
        }
    }

    /**
     * True if any frame of the animation has a kind 0 box; hasTriggerBox below does the same for
     * kind 1.
     */
    public final boolean hasSolidBox(int animIndex) {
        Animation animation = this.data.animations[animIndex];

        for (int i = 0; i < animation.frames.length; ++i) {
            Frame frame = animation.frames[i];

            for (int j = 0; j < frame.boxes.length; ++j) {
                if (frame.boxes[j].kind == 0) {
                    return true;
                }
            }
        }

        return false;
    }

    public final boolean hasTriggerBox(int animIndex) {
        Animation animation = this.data.animations[animIndex];

        for (int i = 0; i < animation.frames.length; ++i) {
            Frame frame = animation.frames[i];

            for (int j = 0; j < frame.boxes.length; ++j) {
                if (frame.boxes[j].kind == 1) {
                    return true;
                }
            }
        }

        return false;
    }
}
