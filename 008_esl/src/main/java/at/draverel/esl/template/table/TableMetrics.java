package at.draverel.esl.template.table;

import at.draverel.Pair;
import at.draverel.esl.template.TextFieldContainer;
import at.draverel.toolkit.ExecutionStatus;
import at.draverel.toolkit.ExecutionStatusElement;
import at.draverel.toolkit.TableRenderingStringElement;
import at.draverel.toolkit.definition.Attribute;
import at.draverel.toolkit.options.Option;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * TableMetrics is a helper class for TableField. It calculates the following table metrics as well as
 * for each TableRowField and TableField in a table.
 * <ul>
 * 	<li>Table size</li>
 * 	<li>Table Row width and height</li>
 * 	<li>Table Data width</li>
 * 	<li>Remaining height</li>
 * 	<li>Border information</li>
 * </ul>
 * 
 */
public class TableMetrics {

	private final TableField tableField;
	// width and height are independent of outside worthiness. If rendered table is too wide an error is created.
	private int tableWidth;
	private int tableHeight;
	/**
	 * One entry per column: the widest fixed width found in any row, or -1 when the column has no
	 * usable fixed width. Such columns share the leftover width in getTableDataWidth.
	 */
	private List<Integer> tableDataWidths = new ArrayList<Integer>();
	/**
	 * One entry per row, in row order; 0 for rows without a usable height.
	 */
	private List<Integer> tableRowHeights = new ArrayList<Integer>();
	private int remainingHeight;
	private final ExecutionStatus status;
	private List<TableRowMetric> tableRowMetrics = new ArrayList<TableRowMetric>();

	/**
	 * Creates TableMetrics information for specified TableField.
	 * 
	 * @param tableField
	 *            Table Field whose metrics are calculated.
	 * @param maxHeight
	 *            Maximum height available for table
	 */
	public TableMetrics(TableField tableField, Map<String, Option<?>> options, int maxWidth, int maxHeight) {
		this.tableField = tableField;
		status = new ExecutionStatus();
		// Must run before calculateTableMetrics. It gives every row without cells one cell, so
		// each row yields at least one column width and one TableDataMetric.
		checkEmptyRows(maxWidth, maxHeight, options);
		calculateTableMetrics(maxHeight);
	}

	private void checkEmptyRows(int maxWidth, int maxHeight, final Map<String, Option<?>> options) {
		for (TableRowField tableRowField : tableField.getTableRowFields()) {
			if (tableRowField.getTableDataFields().size() == 0) {
				handleEmptyRow(tableRowField, maxWidth, maxHeight, options);
			}
		}
	}

	private void handleEmptyRow(TableRowField tableRowField, int maxWidth, int maxHeight,
			final Map<String, Option<?>> options) {
		if (tableRowField.getTableDataFields().size() == 0) {
			try {
				// adds empty data field
				tableRowField.getTableDataFields().add(
						new TableDataField(createTableDataOptions(tableRowField.getOptions()), new TextFieldContainer(
								options), tableRowField.getBorder(), tableRowField.getBorderColor(), tableRowField
								.getBackgroundColor()));
			} catch (Exception exc) {
				// On failure the row is left without cells and the metrics are calculated anyway.
				exc.printStackTrace();
			}
		}
	}

	/**
	 * Creates options for tabledata field. 
	 * @param tableRowOptions TableRow options
	 * @return Options of the row without height and with a default width
	 * @throws SecurityException
	 * @throws IllegalArgumentException
	 * @throws NoSuchMethodException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	private Map<String, Option<?>> createTableDataOptions(Map<String, Option<?>> tableRowOptions)
			throws SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException,
			IllegalAccessException, InvocationTargetException {
		// Works on a copy so the row's own options stay unchanged. The height is dropped so the
		// cell does not inherit the row height, and the width is replaced by a freshly created
		// TABLE_WIDTH option.
		Map<String, Option<?>> tableDataOptions = new HashMap<String, Option<?>>();
		tableDataOptions.putAll(tableRowOptions);
		tableDataOptions.remove(Attribute.TABLE_HEIGHT.getKey());
		tableDataOptions.put(Attribute.TABLE_WIDTH.getKey(), Attribute.TABLE_WIDTH.createOption());
		return tableDataOptions;
	}

	/**
	 * Calculate table metrics. Find out table width and height. Create single
	 * table data and row metrics.
	 */
	private void calculateTableMetrics(int maxHeight) {
		tableWidth = tableField.getWidth();
		// A height of zero or less means the table takes all of maxHeight. This must be set before
		// the row loop, because row heights are resolved against it.
		tableHeight = tableField.getHeight() <= 0 ? maxHeight : tableField.getHeight();
		int totalRowHeight = 0;

		for (int rowIndex = 0; rowIndex < tableField.getTableRowFields().size(); rowIndex++) {
			TableRowField tableRow = tableField.getTableRowFields().get(rowIndex);
			int rowHeight = calculateRowHeight(tableRow);
			tableRowHeights.add(rowHeight);
			// Negative row heights are not subtracted from the total.
			totalRowHeight += rowHeight < 0 ? 0 : rowHeight;
			for (int dataIndex = 0; dataIndex < tableRow.getTableDataFields().size(); dataIndex++) {
				int dataWidth = calculateTableDataWidth(tableRow.getTableDataFields().get(dataIndex), rowIndex,
						dataIndex);
				// Add widths if missing or set if wider than previous widths
				if (dataIndex >= tableDataWidths.size()) {
					tableDataWidths.add(dataWidth);
				} else if (dataWidth > tableDataWidths.get(dataIndex).intValue()) {
					tableDataWidths.set(dataIndex, dataWidth);
				}
			}
		}
		// Column widths must be final before the second loop, because getTableDataWidth reads them
		// to share the leftover width.
		checkColumnWidths();

		for (int rowIndex = 0; rowIndex < tableField.getTableRowFields().size(); rowIndex++) {
			TableRowField tableRowField = tableField.getTableRowFields().get(rowIndex);
			TableElementPosition position = TableElementPosition.getTableElementPosition(rowIndex,
					tableField.getTableRowFields());
			int rowHeight = getRowHeight(tableRowField);
			TableRowMetric tableRowMetric = new TableRowMetric(position, getEffectiveRowWidth(tableRowField), rowHeight);
			tableRowMetrics.add(tableRowMetric);

			//calculate row borders
			int rowBorderTop = tableField.isHeaderRow() && rowIndex < 2 ? tableField.getHeaderBorder() : tableField.getTableBorder();
			int rowBorderBottom = tableField.isHeaderRow() && rowIndex == 0 ? tableField.getHeaderBorder() : tableField.getTableBorder();
			
			for (int dataIndex = 0; dataIndex < tableRowField.getTableDataFields().size(); dataIndex++) {
				TableElementPosition dataPosition = TableElementPosition.getTableElementPosition(dataIndex,
						tableRowField.getTableDataFields());
				int width = getTableDataWidth(tableRowField, dataIndex);
				
				//set default borders
				int borderLeft = tableField.getTableBorder();
				int borderRight = tableField.getTableBorder();
				int borderTop = rowBorderTop;
				int borderBottom = rowBorderBottom;
				
				// first row defines the header row border variables
				if (tableField.isHeaderRow() && rowIndex == 0) {
					borderLeft = tableField.getHeaderBorder();
					borderRight = tableField.getHeaderBorder();
				}
				// first and second datafield defines the header col border variable
				if (tableField.isHeaderColumn()) {
					// A header column gets the header border on all four sides of its cell. The
					// second cell takes it on its left, the edge shared with the header column.
					if (dataIndex == 0) {
						borderLeft = tableField.getHeaderBorder();
						borderRight = tableField.getHeaderBorder();
						borderTop = tableField.getHeaderBorder();
						borderBottom = tableField.getHeaderBorder();
					} else if(dataIndex == 1) {
						borderLeft = tableField.getHeaderBorder();
					}
				}

				TableBorder tableDataBorder = new TableBorder(borderLeft, borderRight, borderTop, borderBottom);
				
				TableDataMetric tableDataMetric = new TableDataMetric(tableDataBorder, dataPosition, width, rowHeight);
				tableRowMetric.addTableDataMetric(tableDataMetric);
			}
		}

		//create temporary row metrics
		for (TableRowMetric tableRowMetric : tableRowMetrics) {
			// Needs all TableDataMetrics of the row to be added first.
			tableRowMetric.calculateMetrics(this);
		}
		
		// Sums each row's bottom border plus the first row's top border. This total is then spread
		// over the rows as offsets.
		int totalBorderHeight = 0;
		for(int index = 0; index < tableRowMetrics.size(); index++) {
			totalBorderHeight += tableRowMetrics.get(index).getMaxBottomBorder();
			if(index == 0) { // border of first is relative
				totalBorderHeight += tableRowMetrics.get(index).getMaxTopBorder();
			}
		}
		float borderHeightValue = (float) totalBorderHeight / (float) tableRowMetrics.size();
		for(int index = 0; index < tableRowMetrics.size(); index++) {
			TableRowMetric tableRowMetric = tableRowMetrics.get(index);
			if(tableRowMetric.getPosition().isLast()) {
				// The last row also gets the part lost by truncation. Example: a total of 5 over 2
				// rows gives 2.5, so the first row gets 2 and the last gets 2 + ceil(0.5 * 2) = 3,
				// and the offsets add up to 5. With no rows the division gives NaN, but no row
				// receives it.
				tableRowMetric.setBorderOffset((int)borderHeightValue + (int)Math.ceil((borderHeightValue % (float)1.0)*(float)tableRowMetrics.size()));
			} else {
				tableRowMetric.setBorderOffset((int)borderHeightValue);
			}
		}
		
		// Rows without a fixed height count as 0 here.
		remainingHeight = tableHeight - totalRowHeight;
	}

	/**
	 * Checks if total table column size exceeds defined size.
	 * If exceeded, columns starting at the highest index get width -1 until the total fits.
	 */
	private void checkColumnWidths() {
		// Example: widths 40, 30 and 50 in a table 100 wide total 120. The last column is set to
		// -1, the total drops to 70 and the loop stops, so that column then shares the leftover
		// 30. Columns already at -1 are skipped. The overflow is reported with row number 0.
		int totalWidth = 0;
		for(int index = 0; index < tableDataWidths.size(); index++) {
			if(tableDataWidths.get(index).intValue() > 0) {
				totalWidth += tableDataWidths.get(index).intValue();
			}
		}
		
		if(totalWidth > tableWidth) {
			status.addElement(new TableRenderingStringElement(String.format("Total table column size (%d) exceeds table size (%d)", totalWidth, tableWidth), 0));
			for(int index = tableDataWidths.size() - 1; index >= 0 ; index--) {
				if(tableDataWidths.get(index).intValue() > 0) {
					int currentWidth = tableDataWidths.get(index).intValue();
					tableDataWidths.set(index, -1);
					totalWidth -= currentWidth;
					if(totalWidth <= tableWidth) {
						return;
					}
				}
			}
			
		}
	}

	/**
	 * Get fixed width of table data field in order to calculate additional static table data width.
	 * @param tableData TableDataField whose width is checked
	 * @param rowIndex Row index of current table
	 * @param dataIndex Data index of tableDataField in current row
	 * @return Proper width of a data cell 
	 * in case width of a cell cannot be calculated the value -1 is returned.
	 */
	private int calculateTableDataWidth(TableDataField tableData, int rowIndex, int dataIndex) {
		boolean outOfBounds = false;
		// Empty and out-of-bounds widths both yield -1, so the column falls back to a shared
		// width. Only the out-of-bounds case is reported, with 1-based row and column numbers.
		if ((outOfBounds = tableData.getWidth().isOutOfBounds(tableWidth)) || tableData.getWidth().isEmpty()) {
			if (outOfBounds) {
				status.addElement(new TableRenderingStringElement(String.format(
						"Table cell width (%d) exceeds table width (%d).",
						tableData.getWidth().getSize(tableWidth), tableWidth), (rowIndex+1), (dataIndex+1)));
			}
			return -1;
		}
		return tableData.getWidth().getSize(tableWidth);
	}
	
	/**
	 * Calculate padding table height, a row has.
	 * @param tableRow TableRowField to determine height.
	 * @return Proper padding height for a row. In case row fails return 0
	 */
	private int calculateRowHeight(TableRowField tableRow) {
		boolean outOfBounds = false;
		// Empty and out-of-bounds heights yield 0, not -1. Only the out-of-bounds case is
		// reported, with the 1-based row number.
		if ((outOfBounds = tableRow.getHeight().isOutOfBounds(tableHeight)) || tableRow.getHeight().isEmpty()) {
			if (outOfBounds) {
				status.addElement(new TableRenderingStringElement(String.format(
						"Table row height (%d) exceeds table height (%d).",
						tableRow.getHeight().getSize(tableHeight), tableHeight), tableField.getTableRowFields()
						.indexOf(tableRow) + 1));
			}
			return 0;
		}
		return tableRow.getHeight().getSize(tableHeight);
	}

	/**
	 * Get table width of table data cell for use when rendering.
	 * @param tableRow TableRowField whose width is determined
	 * @param dataIndex The current table data index
	 * @return The fixed width of the column or its share of the remaining width
	 */
	public int getTableDataWidth(TableRowField tableRow, int dataIndex) {
		// A fixed width wins; otherwise the row's unfixed columns split what is left. Example:
		// width 200 and columns 50, -1, -1 give (200 - 50) / 2 = 75, and any remainder from
		// integer division is dropped. Only columns present in this row are counted. The requested
		// column is itself unfixed, so the divisor is at least 1. The row must belong to this
		// table.
		if (tableDataWidths.get(dataIndex).intValue() > 0) {
			return tableDataWidths.get(dataIndex).intValue();
		}
		
		// else all cells without proper width are divided into remaining table space
		int rowIndex = tableField.getTableRowFields().indexOf(tableRow);
		// Calculate remaining width
		int dynamicCount = 0;
		int rowWidth = tableWidth;
		int remainingWidth = rowWidth;
		// Remove fixed sizes from table data
		for (int index = 0; index < tableField.getTableRowFields().get(rowIndex).getTableDataFields().size(); index++) {
			if (tableDataWidths.get(index).intValue() > 0) {
				remainingWidth -= tableDataWidths.get(index).intValue();
			} else {
				dynamicCount++;
			}
		}
		
		return remainingWidth / dynamicCount;
	}

	public int getTableWidth() {
		return tableWidth;
	}

	public int getTableHeight() {
		return tableHeight;
	}

	public List<Integer> getTableRowHeights() {
		return tableRowHeights;
	}

	public int getRemainingHeight() {
		return remainingHeight;
	}

	public void setRemainingHeight(int remainingHeight) {
		this.remainingHeight = remainingHeight;
	}

	public ExecutionStatus getStatus() {
		return status;
	}

	public int getEffectiveRowWidth(TableRowField tableRowField) {
		int width = 0;
		for (int index = 0; index < tableRowField.getTableDataFields().size(); index++) {
			width += getTableDataWidth(tableRowField, index);
		}
		return width;
	}
	
	public int getRowHeight(TableRowField tableRowField) {
		// The row must belong to this table. For any other row indexOf gives -1 and the lookup
		// throws.
		return tableRowHeights.get(tableField.getTableRowFields().indexOf(tableRowField));
	}

	public int getRowIndex(TableRowField tableRowField) {
		return tableField.getTableRowFields().indexOf(tableRowField);
	}
	
	public Pair<Integer, Integer> getTableDataIndex(TableDataField tableDataField) {
		for(int rowIndex = 0; rowIndex < tableField.getTableRowFields().size(); rowIndex++) {
			TableRowField tableRowField = tableField.getTableRowFields().get(rowIndex);
			// Rows are searched in order, and the first row holding the cell wins.
			int columnIndex = tableRowField.getTableDataFields().indexOf(tableDataField);
			if(columnIndex >= 0) {
				return new Pair<Integer, Integer>(rowIndex,columnIndex);
			}
		}
		return new Pair<Integer, Integer>(-1,-1); //returns not found
	}

	/**
	 * Returns a list of table row metrics for the current table field.
	 * @return List of table row metrics
	 */
	public List<TableRowMetric> getTableRowMetrics() {
		return tableRowMetrics;
	}

	/**
	 * Get a table row metric by the row index.
	 * @param rowIndex Row index of table row
	 * @return A table row metric
	 */
	public TableRowMetric getTableRowMetric(int rowIndex) {
		return tableRowMetrics.get(rowIndex);
	}

	/**
	 * Returns the table row metric of a table row field.
	 * @param tableRowField Row field which table row metrics are returned
	 * @return A table row metric
	 */
	public TableRowMetric getTableRowMetric(TableRowField tableRowField) {
		return getTableRowMetric(tableField.getTableRowFields().indexOf(tableRowField));
	}

	/**
	 * Calculates the YPos of the table row starting at 0 for the row index 0.
	 * @param rowIndex The current row index.
	 * @return Returns the YPos relative to the table begin (0).
	 */
	public int getTableRowYPos(int rowIndex) {
		int yPos = 0;
		// Sums the effective heights of earlier rows, so those must already be set through
		// setEffectiveTableRowHeight. Row 0 is always at 0.
		for(int index = 0; index < rowIndex; index++) {
			TableRowMetric tableRowMetric = tableRowMetrics.get(index);
			yPos += tableRowMetric.getEffectiveHeight();
		}
		return yPos;
	}

	/**
	 * Set the effective row height for a specific table row meaning the height of the table row on the image.
	 * @param rowIndex The row index of the TableRow element.
	 * @param height The height of the table row.
	 */
	public void setEffectiveTableRowHeight(int rowIndex, int height) {
		tableRowMetrics.get(rowIndex).setEffectiveHeight(height);
	}

	public boolean isHeaderColumn() {
		return tableField.isHeaderColumn();
	}

	public boolean isHeaderRow() {
		return tableField.isHeaderRow();
	}

}
