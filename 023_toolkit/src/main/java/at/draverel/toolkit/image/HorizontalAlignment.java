/*
 * Three horizontal placements: left edge, centered, or right edge.
 */
package at.draverel.toolkit.image;

public enum HorizontalAlignment
{
    LEFT, CENTER, RIGHT;
}
