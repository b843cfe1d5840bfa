/*
 * Named inclusive code point ranges, each able to list which characters of its range a given font
 * can show.
 */
package at.draverel.toolkit.text;

import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

public enum GlyphSet {

    ASCII(33, 126),
    Greek(880, 1023),
    Currency(8352, 8399),
    Letters(8448, 8527),
    Operators(8704, 8959),
    Miscellaneous(8960, 9215),
    Borders(9472, 9599),
    Geometry(9600, 9727),
    Symbols(9728, 9983),
    Dingbats(9984, 10175),
    Arrows(10496, 10623);

    private final int first;
    private final int last;

    GlyphSet(int first, int last) {
        this.first = first;
        this.last = last;
    }

    /**
     * Checks every code point from first to last inclusive and keeps, in ascending order, a
     * one-code-point string for each one the font can display. The list may be empty.
     */
    public List<String> getGlyphList(Font font) {
        List<String> list = new ArrayList<String>();
        for (int i = first; i <= last; i++) {
            if (font.canDisplay(i)) {
                final StringBuilder sb = new StringBuilder();
                sb.appendCodePoint(i);
                list.add(sb.toString());
            }
        }
        return list;
    }

    /**
     * Returns null for an empty list and a fixed fallback character for an index at or past the
     * end; a negative index throws from list.get.
     */
    public static String getGlyph(List<String> list, int index) {
        if (list.isEmpty()) {
            return null;
        }
        if (index < list.size()) {
            return list.get(index);
        }
        return String.valueOf((char) 0xfffd);
    }

    @Override
    public String toString() {
        return name();
    }

    public int getStart() {
        return first;
    }

    public Integer getEnd() {
        return last;
    }
}
