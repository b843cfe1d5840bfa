/*
 * Three vertical placements: top, center and bottom.
 */
package at.draverel.toolkit.image;

public enum VerticalAlignment {
    TOP,
    CENTER,
    BOTTOM
}
