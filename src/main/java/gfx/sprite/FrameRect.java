package gfx.sprite;

/**
 * The animator argument is unused.
 */
final class FrameRect {
    public short left;
    public short top;
    public short width;
    public short height;

    FrameRect(SpriteAnimator spriteanimator) {
    }
}
