package at.draverel.toolkit.image;

/**
 * The space between a box's border and its content, in pixels, on each of the four sides.
 */
public class Padding {

    private final int top;
    private final int right;
    private final int bottom;
    private final int left;

    /**
     * The sides in CSS order: top, right, bottom, left.
     */
    public Padding(int top, int right, int bottom, int left) {
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.left = left;
    }

    public int getTop() {
        return top;
    }

    public int getRight() {
        return right;
    }

    public int getBottom() {
        return bottom;
    }

    public int getLeft() {
        return left;
    }
}
