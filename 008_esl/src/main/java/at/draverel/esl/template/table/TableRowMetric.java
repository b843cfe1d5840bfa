/*
 * Holds the layout numbers for one table row and places its cells horizontally. Cells are added
 * one by one with addTableDataMetric, which also tracks the thickest top and bottom borders.
 * calculateMetrics then walks the cells in insertion order to set each cell's x position and
 * border offset, so every cell must be added first. Height values and the row's own border offset
 * are set from outside through setters.
 */
package at.draverel.esl.template.table;

import java.util.ArrayList;
import java.util.List;

public class TableRowMetric {
	private final TableElementPosition position;
	private final int width;
	private int height;
	private List<TableDataMetric> tableDataMetrics;
	/**
	 * Largest top border among the added cells; starts at 0, so a row with no cells reports 0.
	 */
	private int maxTopBorder = 0;
	private int maxBottomBorder = 0;
	private int effectiveHeight;
	/**
	 * Set only through setBorderOffset; calculateMetrics writes offsets to the cells, not to this
	 * field.
	 */
	private int borderOffset;
	
	public TableRowMetric(TableElementPosition position, int width, int height) {
		this.position = position;
		this.width = width;
		this.height = height;
		this.tableDataMetrics = new ArrayList<TableDataMetric>();
	}
	
	/**
	 * Cells must be added left to right, since calculateMetrics treats list order as column order
	 * and index 0 as the leftmost cell.
	 */
	public void addTableDataMetric(TableDataMetric tableDataMetric) {
		this.tableDataMetrics.add(tableDataMetric);
		maxTopBorder = Math.max(tableDataMetric.getTableDataBorder().getBorderTop(), maxTopBorder);
		maxBottomBorder = Math.max(tableDataMetric.getTableDataBorder().getBorderBottom(), maxBottomBorder);
	}
	
	/**
	 * Example with three cells, first left border 2 and right borders 1, 1, 1: the total is 5, the
	 * average is 1.67 and the cells other than the last get an offset of 1.
	 */
	public void calculateMetrics(TableMetrics tableMetrics) {
		int totalBorderWidth = 0;
		for (int i = 0; i < tableDataMetrics.size(); i++) {
			TableDataMetric tableDataMetric = tableDataMetrics.get(i);
			totalBorderWidth += tableDataMetric.getTableDataBorder().getBorderRight();
			// Only the first cell's left border is counted, because each following cell's left
			// edge meets the previous cell's right border.
			if(i == 0) {
				totalBorderWidth += tableDataMetric.getTableDataBorder().getBorderLeft();
			}
		}
		float borderWidthValue = (float)totalBorderWidth / (float)tableDataMetrics.size();
		
		int columnXPos = 0;
		for (int i = 0; i < tableDataMetrics.size(); i++) {
			TableDataMetric tableDataMetric = tableDataMetrics.get(i);
			// Each x position is all earlier effective widths plus the left borders up to and
			// including this cell. Example: cell 0 with left 2 gets x 2 and width 50; cell 1 with
			// left 1 gets x 53.
			columnXPos += tableDataMetric.getTableDataBorder().getBorderLeft();
			tableDataMetric.setXPos(columnXPos);
			if(tableDataMetric.getPosition().equals(TableElementPosition.LAST)) {
				// For the last cell, the offset is how far its right edge plus its right border
				// goes past the table width. It is negative when the cell ends inside the table.
				int borderOffset = tableDataMetric.getEffectiveWidth() + tableDataMetric.getXPos() +
						tableDataMetric.getTableDataBorder().getBorderRight() - tableMetrics.getTableWidth();
				tableDataMetric.setBorderOffset(borderOffset);
			}else {
				// The cast cuts the average toward zero, so 1.67 becomes 1.
				tableDataMetric.setBorderOffset((int)borderWidthValue);
			}
			columnXPos += tableDataMetric.getEffectiveWidth();
		}
	}
	
	public List<TableDataMetric> getTableDataMetrics() {
		return tableDataMetrics;
	}
	
	public int getWidth() {
		return width;
	}
	
	public int getHeight() {
		return height;
	}
	
	public TableElementPosition getPosition() {
		return position;
	}
	
	public int getPosX() {
		// Throws IndexOutOfBoundsException if no cell has been added yet.
		return tableDataMetrics.get(0).getTableDataBorder().getBorderLeft();
	}
	
	public int getMaxTopBorder() {
		return maxTopBorder;
	}
	
	public int getMaxBottomBorder() {
		return maxBottomBorder;
	}
	
	public void setEffectiveHeight(int effectiveHeight) {
		this.effectiveHeight = effectiveHeight;
	}
	
	public int getEffectiveHeight() {
		return effectiveHeight;
	}
	
	public void setBorderOffset(int borderOffset) {
		this.borderOffset = borderOffset;
	}
	
	public int getBorderOffset() {
		return borderOffset;
	}
	
	public int getMaxTopBorderOffset() {
		// Integer division rounds down, so a top border of 3 gives 1.
		return maxTopBorder / 2;
	}
}
