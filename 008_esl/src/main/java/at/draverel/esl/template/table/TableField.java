/*
 * A table element that holds rows, builds a TableMetrics layout on each render and stacks each
 * row's image vertically into one table image. Rows must be added through addTableRow before
 * render. Render first clamps the table's size to the space given. It then walks the rows in
 * order: it realigns the cells under a header row, renders each row against the shared metrics,
 * records the row's real height and reduces the remaining height. The summed row bounds are both
 * returned and kept for getAlignmentBounds.
 */
package at.draverel.esl.template.table;

import at.draverel.esl.template.RenderingResult;
import at.draverel.esl.template.TextRenderingElement;
import at.draverel.toolkit.ExecutionStatus;
import at.draverel.toolkit.ExecutionStatusElement;
import at.draverel.toolkit.TableRenderingStringElement;
import at.draverel.toolkit.definition.Attribute;
import at.draverel.toolkit.definition.Element;
import at.draverel.toolkit.definition.TemplateElementType;
import at.draverel.toolkit.definition.TemplateNode;
import at.draverel.toolkit.image.ImageUtils;
import at.draverel.toolkit.options.Option;
import at.draverel.toolkit.options.OptionException;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

@TemplateElementType(type = TemplateNode.TABLE)
public class TableField extends Element implements TextRenderingElement {

    private List<TableRowField> tableRowFields = new ArrayList<>();
    private final int tableBorder;
    private final Color borderColor;
    private final Color backgroundColor;
    private int width;
    private int height;
    private final int cellpadding;

    private Rectangle tableBounds = null;

    private final int headerBorder;
    private final boolean headerRow;
    private final boolean headerColumn;

    public TableField(Map<String, Option<?>> options) throws OptionException {
        super(options);
        // Width comes from FIELD_WIDTH and is -1 when the option is absent or null.
        this.width = (options.containsKey(Attribute.FIELD_WIDTH.getKey())
                && options.get(Attribute.FIELD_WIDTH.getKey()).get() != null
                ? (int) options.get(Attribute.FIELD_WIDTH.getKey()).get() : -1);

        this.height = (options.containsKey(Attribute.FIELD_HEIGHT.getKey())
                && options.get(Attribute.FIELD_HEIGHT.getKey()).get() != null
                ? (int) options.get(Attribute.FIELD_HEIGHT.getKey()).get() : -1);

        // Without a FIELD_HEIGHT, MAX_HEIGHT serves as the height. If both are missing, the height
        // stays -1.
        if (height < 0) {
            this.height = (options.containsKey(Attribute.MAX_HEIGHT.getKey())
                    && options.get(Attribute.MAX_HEIGHT.getKey()).get() != null
                    ? (int) options.get(Attribute.MAX_HEIGHT.getKey()).get() : -1);
        }

        // These options are read without a containsKey check, so all of them must be present in
        // the map.
        this.tableBorder = (int) options.get(Attribute.TABLE_BORDER.getKey()).get();
        this.headerBorder = (int) options.get(Attribute.HEADER_BORDER.getKey()).get();
        this.headerRow = (boolean) options.get(Attribute.HEADER_ROW.getKey()).get();
        this.headerColumn = (boolean) options.get(Attribute.HEADER_COLUMN.getKey()).get();
        this.borderColor = (Color) options.get(Attribute.BORDER_COLOR.getKey()).get();
        this.backgroundColor = (Color) options.get(Attribute.BACKGROUND_COLOR.getKey()).get();
        this.cellpadding = (int) options.get(Attribute.CELL_PADDING.getKey()).get();

        // Example: table-border 2 with header-border 1 throws when a header row or header column
        // is on. With both header flags off, any pair of values is accepted.
        if ((headerColumn || headerRow) && headerBorder < tableBorder) {
            throw new OptionException("The option header-border is not allowed to be smaller than table-border.");
        }
    }

    @Override
    public RenderingResult render(int maxWidth, int maxHeight, boolean verbose) {
        BufferedImage image;

        ExecutionStatus status = new ExecutionStatus();

        boolean successful = true;

        // An oversize table is clamped and marked unsuccessful, but rendering continues. The
        // clamped values stay in the fields for later calls. Example: width 300 with maxWidth 250
        // becomes 250, while a height of -1 is left unchanged.
        if (this.width > maxWidth || this.height > maxHeight) {
            successful = false;
            status.addElement(new TableRenderingStringElement(
                    String.format("Table width (%d) and/or height (%d) is not within the field width (%d) and/or height (%d)",
                            this.width, this.height, maxWidth, maxHeight),
                    0));
            this.width = (this.width > maxWidth) ? maxWidth : this.width;
            this.height = (this.height > maxHeight) ? maxHeight : this.height;
        }

        // Metrics are built fresh on each call, and the image takes its size from them rather than
        // from maxWidth and maxHeight.
        TableMetrics tableMetrics = new TableMetrics(this, getOptions(), maxWidth, maxHeight);

        image = ImageUtils.createImage(tableMetrics.getTableWidth(), tableMetrics.getTableHeight(), BufferedImage.TYPE_INT_ARGB);

        // Render Background
        ImageUtils.fillRect(image, 0, 0, maxWidth, maxHeight, getBackgroundColor());

        status.addExecutionStatus(tableMetrics.getStatus());

        RenderingResult renderingResult;

        // Reset so that bounds from an earlier render are not added onto.
        this.tableBounds = null;

        for (int i = 0; i < this.tableRowFields.size(); i++) {
            TableRowField tableRowField = this.tableRowFields.get(i);

            // Realign the cells below a header row to the header row's columns
            if (isHeaderRow() && i > 0 && tableRowField.getTableDataFields().size() == this.tableRowFields.get(0).getTableDataFields().size()) {
                // Only rows after the first whose cell count equals the header row's are
                // realigned. Rows of any other length keep the layout from the metrics.
                for (int j = 0; j < tableRowField.getTableDataFields().size(); j++) {
                    TableDataMetric tableDataMetric = tableMetrics.getTableRowMetric(i).getTableDataMetrics().get(j);

                    // Data cells (past the header column, if any) take x from the same column of
                    // the header row, minus half the header border plus half the table border.
                    // Their border offset shrinks by half of each border. Example: header border 4
                    // and table border 2 give x one less than the header cell, and an offset
                    // reduced by 3.
                    if ((!isHeaderColumn() && j > 0) || (isHeaderColumn() && j > 1)) {
                        int offset = getHeaderBorder() / 2 + getTableBorder() / 2;
                        tableDataMetric.setXPos(tableMetrics.getTableRowMetric(0).getTableDataMetrics().get(j).getXPos() - getHeaderBorder() / 2 + getTableBorder() / 2);
                        tableDataMetric.setBorderOffset(tableDataMetric.getBorderOffset() - offset);
                    } else if (isHeaderColumn() && j == 1) {
                        tableDataMetric.setXPos(tableMetrics.getTableRowMetric(i - 1).getTableDataMetrics().get(j).getXPos());
                    } else if (j == 0) {
                        if (isHeaderColumn()) {
                            tableDataMetric.setBorderOffset(tableMetrics.getTableRowMetric(i-1).getTableDataMetrics().get(j).getBorderOffset());
                            tableDataMetric.setXPos(tableMetrics.getTableRowMetric(i-1).getTableDataMetrics().get(j).getXPos());
                        } else {
                            int offset = getHeaderBorder() / 2 + getTableBorder() / 2;
                            tableDataMetric.setBorderOffset(tableDataMetric.getBorderOffset() - offset);
                        }
                    }
                    // The last cell's effective width is made to equal maxWidth minus xPos minus
                    // tableBorder, so it reaches the right edge. Example: xPos 150, maxWidth 200,
                    // border 2 and effective width 40 give a target of 48, so the offset drops by
                    // 8.
                    if (j == tableRowField.getTableDataFields().size() - 1) {
                        int effectiveWidth = maxWidth - tableDataMetric.getXPos() - getTableBorder();
                        tableDataMetric.setBorderOffset(tableDataMetric.getBorderOffset() + (tableDataMetric.getEffectiveWidth() - effectiveWidth));
                    }
                }
            }

            // This row metric is kept for its largest top border, which is used when reducing the
            // remaining height.
            TableRowMetric tmpTableRowMetric = tableMetrics.getTableRowMetrics().get(i);

            // The row lays out its cells from these shared metrics, including any realignment just
            // applied above.
            tableRowField.setTableMetrics(tableMetrics);

            // A row height of zero or less means no fixed height, so the row receives whatever
            // height is still left.
            int rowHeight = tableMetrics.getTableRowMetric(i).getHeight();

            if (rowHeight <= 0) {
                rowHeight = tableMetrics.getRemainingHeight();
            }

            renderingResult = tableRowField.render(maxWidth, rowHeight, verbose);

            // A failing row marks the table unsuccessful, but the remaining rows are still
            // rendered.
            if (!renderingResult.isSuccessful()) {
                successful = false;
            }

            status.addExecutionStatus(renderingResult.getStatus());

            Rectangle bounds = renderingResult.getBounds();

            // Only rows with non-empty bounds count. Their real height is stored in the metrics
            // and summed into tableBounds, and their image is drawn at the row's y position.
            if (bounds != null && !bounds.isEmpty()) {
                tableMetrics.setEffectiveTableRowHeight(i, bounds.height);
                if (this.tableBounds == null) {
                    this.tableBounds = new Rectangle(tableMetrics.getTableWidth(), bounds.height);
                } else {
                    this.tableBounds.height += bounds.height;
                }
                ImageUtils.overlayAt(image, renderingResult.getImage(), 0, tableMetrics.getTableRowYPos(i));

                // For a row without a fixed height, the remaining height drops by the drawn height
                // plus the row's largest top border. Example: remaining 100, row height 30 and top
                // border 2 leave 68.
                if (tableMetrics.getTableRowHeights().get(i) <= 0) {
                    tableMetrics.setRemainingHeight(tableMetrics.getRemainingHeight()
                            - (bounds.height + tmpTableRowMetric.getMaxTopBorder()));
                }
            }

        }

        // tableBounds is still null when no row had non-empty bounds; the image is then kept whole.
        image = ImageUtils.clipToUsedSize(image, tableBounds, maxWidth, maxHeight);
        // Rebuilt at the origin with the full table width and the summed row heights (none: 0).
        this.tableBounds = new Rectangle(tableMetrics.getTableWidth(), tableBounds == null ? 0 : tableBounds.height);

        return new RenderingResult(image, status, this.tableBounds, successful);
    }

    public Collection<Attribute> getRequiredAttributes() {
        // FIELD_WIDTH is the only attribute reported as required.
        return Arrays.asList(Attribute.FIELD_WIDTH);
    }

    /**
     * Rows render in insertion order. When headerRow is set, row 0 is the row the later rows align
     * to.
     */
    public void addTableRow(TableRowField tableRowField) {
        this.tableRowFields.add(tableRowField);
    }

    public boolean isHeaderRow() {
        return headerRow;
    }

    public boolean isHeaderColumn() {
        return headerColumn;
    }

    public int getHeaderBorder() {
        return headerBorder;
    }

    public int getTableBorder() {
        return tableBorder;
    }

    public Color getBorderColor() {
        return borderColor;
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * The live list is returned, so changes made through it affect the next render.
     */
    public List<TableRowField> getTableRowFields() {
        return tableRowFields;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public int getCellpadding() {
        return cellpadding;
    }

    /**
     * The value is null before the first render. After a render it is never null: it sits at the
     * origin, with the table width and the summed row heights.
     */
    @Override
    public Rectangle getAlignmentBounds() {
        return this.tableBounds;
    }
}
