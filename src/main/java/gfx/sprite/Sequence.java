package gfx.sprite;

/**
 * One drawable sequence: partCount parts, each an image region drawn at an offset with a
 * transform, plus an optional rect and the bounds. The animator argument is unused.
 */
final class Sequence {
    public int partCount;
    public short offsetsX[];
    public short offsetsY[];
    public byte transforms[];
    public short rectIndices[];
    public short imageIndices[];
    public boolean hasRect;
    public FrameRect rect;
    public FrameRect bounds;

    Sequence(SpriteAnimator spriteanimator, int parts) {
        partCount = parts;
        offsetsX = new short[parts];
        offsetsY = new short[parts];
        transforms = new byte[parts];
        rectIndices = new short[parts];
        imageIndices = new short[parts];
        bounds = new FrameRect(spriteanimator);
    }
}
