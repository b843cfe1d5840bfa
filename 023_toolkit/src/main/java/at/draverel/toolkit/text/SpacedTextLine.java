/*
 * TextLine with no members of its own, behaving exactly as TextLine.
 */
package at.draverel.toolkit.text;

public class SpacedTextLine extends TextLine {
}
