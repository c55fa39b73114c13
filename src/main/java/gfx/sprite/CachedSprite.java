package gfx.sprite;

import javax.microedition.lcdui.Image;

/**
 * Everything read from one sprite file, kept so a second load of the same file skips the parse.
 * The animator argument is unused.
 */
final class CachedSprite {
    public byte cachingMode;
    public int frameCount;
    public Image images[];
    public FrameRect rects[][];
    public FrameSet frameSets[];
    public Sequence sequences[];

    CachedSprite(SpriteAnimator spriteanimator) {
    }
}
