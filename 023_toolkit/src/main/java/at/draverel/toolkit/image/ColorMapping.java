package at.draverel.toolkit.image;

/**
 * Mapping between RGBA color components and a numeric value.
 *
 */
public interface ColorMapping
{
    /**
     * Components are ordered red, green, blue, alpha; WHITE carries alpha 0, BLACK and RED carry
     * 255.
     */
    static final int WHITE[] = new int[]{ 255, 255, 255, 0 };
    static final int BLACK[] = new int[]{ 0, 0, 0, 255 };
    static final int RED[] = new int[]{ 255, 0, 0, 255 };

    int[] getColor( int value );

    int getValue( int[] color );
}
