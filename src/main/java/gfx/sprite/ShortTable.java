/*
 * Fixed-length short array; the animator argument is not used.
 */
package gfx.sprite;

final class ShortTable {
    public short values[];

    public ShortTable(SpriteAnimator spriteanimator, int i) {
        values = new short[i];
    }
}
