package gfx.sprite;

/**
 * One frame set of a sprite file: its frame groups, each a table of frame values. The animator
 * argument is unused.
 */
final class FrameSet {
    public ShortTable groups[];

    FrameSet(SpriteAnimator spriteanimator) {
    }
}
