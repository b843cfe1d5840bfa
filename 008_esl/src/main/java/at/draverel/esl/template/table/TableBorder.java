/*
 * Immutable holder for four border widths, one per side, which TableDataMetric keeps as a cell's
 * border.
 */
package at.draverel.esl.template.table;

public class TableBorder {

    private final int borderLeft;
    private final int borderRight;
    private final int borderTop;
    private final int borderBottom;

    public TableBorder(int borderLeft, int borderRight, int borderTop, int borderBottom) {
        this.borderLeft = borderLeft;
        this.borderRight = borderRight;
        this.borderTop = borderTop;
        this.borderBottom = borderBottom;
    }

    public int getBorderLeft() {
        return borderLeft;
    }

    public int getBorderRight() {
        return borderRight;
    }

    public int getBorderTop() {
        return borderTop;
    }

    public int getBorderBottom() {
        return borderBottom;
    }

    @Override
    public String toString() {
        // Example: new TableBorder(1, 2, 0, 3) gives "TableBorder[left: 1, right: 2, top: 0,
        // bottom: 3]".
        return String.format("TableBorder[left: %d, right: %d, top: %d, bottom: %d]", borderLeft, borderRight, borderTop, borderBottom);
    }
}
