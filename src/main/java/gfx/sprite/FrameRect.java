package gfx.sprite;

/**
 * The animator argument is unused. When drawing, right and bottom serve as width and height.
 */
final class FrameRect {
    public short left;
    public short top;
    public short right;
    public short bottom;

    FrameRect(SpriteAnimator spriteanimator) {
    }
}
