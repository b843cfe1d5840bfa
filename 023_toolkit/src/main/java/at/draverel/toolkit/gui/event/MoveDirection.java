package at.draverel.toolkit.gui.event;

import java.awt.geom.AffineTransform;

/**
 * Indicates a direction an element can be moved to.
 */
public enum MoveDirection {

    UP,
    DOWN,
    LEFT,
    RIGHT;

    /**
     * Calculates the transformation for the given move direction.
     * @param direction the direction to move the element to
     * @param translate the distance (in pixels) that the element should be moved (e.g. 3.0f -> 3 pixels)
     */
    public static AffineTransform getTransformation(MoveDirection direction, double translate) {
        // Starts as the identity, so a null direction yields a zero translation.
        AffineTransform transform = new AffineTransform();
        double tx = 0;
        double ty = 0;
        if (direction == UP) {
            ty = -1;
        } else if (direction == DOWN) {
            ty = 1;
        } else if (direction == LEFT) {
            tx = -1;
        } else if (direction == RIGHT) {
            tx = 1;
        }
        // Unit vector times distance: LEFT with 3.0 gives (-3, 0). In Java2D, y grows downward,
        // hence UP is negative.
        transform.translate(tx * translate, ty * translate);
        return transform;
    }

}
