/*
 * Horizontal alignment modes for laying out a line of text.
 */
package at.draverel.toolkit.text;

public enum Alignment {
    LEFT, RIGHT, CENTER, JUSTIFY
}
