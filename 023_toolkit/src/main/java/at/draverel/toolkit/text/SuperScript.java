/*
 * Enumerates three script positions: superscript, subscript and normal.
 */
package at.draverel.toolkit.text;

public enum SuperScript {
    SUPERSCRIPT,
    SUBSCRIPT,
    NORMAL
}
