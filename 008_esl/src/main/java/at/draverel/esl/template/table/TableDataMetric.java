/*
 * Layout numbers for one cell: a fixed width, a height, its position within the row, and its
 * border. It also holds an x position and a border offset, both starting at 0, which layout code
 * adjusts after construction through the setters.
 */
package at.draverel.esl.template.table;

public class TableDataMetric {

    private final int width;
    private final TableElementPosition position;
    private int height;

    private final TableBorder tableDataBorder;

    private int borderOffset = 0;
    private int xPos = 0;

    public TableDataMetric(TableBorder tableDataBorder, TableElementPosition position, int width, int height) {
        this.tableDataBorder = tableDataBorder;
        this.position = position;
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Example: width 100 with border offset 6 gives 94. A negative offset, such as -3, widens the
     * cell to 103.
     */
    public int getEffectiveWidth() {
        return width - borderOffset;
    }

    public int getHeight() {
        return height;
    }

    public TableElementPosition getPosition() {
        return position;
    }

    public TableBorder getTableDataBorder() {
        return tableDataBorder;
    }

    public void setBorderOffset(int borderOffset) {
        this.borderOffset = borderOffset;
    }

    public int getBorderOffset() {
        return borderOffset;
    }

    public void setXPos(int columnXPos) {
        this.xPos = columnXPos;
    }

    public int getXPos() {
        return xPos;
    }
}
