/*
 * Renders one table row as an image: each cell is drawn at a size taken from the shared
 * TableMetrics, its picture is placed on a background-filled canvas, and borders are drawn around
 * it. The row metric and its per-cell metrics are looked up by this row's index in the table and
 * by cell index, so setTableMetrics must run before render. Cell status messages are copied into
 * the row's status, tagged with 1-based row and column numbers. The row's height comes from the
 * tallest cell, or from a fixed row height if one is set, plus the bottom border on the last row.
 */
package at.draverel.esl.template.table;

import at.draverel.esl.template.RenderingElement;
import at.draverel.esl.template.RenderingResult;
import at.draverel.toolkit.ExceptionElement;
import at.draverel.toolkit.ExecutionStatus;
import at.draverel.toolkit.ExecutionStatusElement;
import at.draverel.toolkit.StringElement;
import at.draverel.toolkit.TableRenderingExceptionElement;
import at.draverel.toolkit.TableRenderingStringElement;
import at.draverel.toolkit.definition.Attribute;
import at.draverel.toolkit.definition.Element;
import at.draverel.toolkit.definition.TemplateElementType;
import at.draverel.toolkit.definition.TemplateNode;
import at.draverel.toolkit.image.HorizontalAlignment;
import at.draverel.toolkit.image.ImageUtils;
import at.draverel.toolkit.options.Option;
import at.draverel.toolkit.options.OptionException;
import at.draverel.toolkit.options.Size;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A table row holding table data fields and rendering them with their borders.
 */
@TemplateElementType(type = TemplateNode.TABLE_ROW)
public class TableRowField extends Element implements RenderingElement {

	/**
	 * Position in this list is the column index used to look up TableDataMetric entries;
	 * TableMetrics adds one placeholder cell, built from this row's options, border and colors,
	 * when the list is empty.
	 */
	private List<TableDataField> tableDataFields = new ArrayList<TableDataField>();
	
	private int border;
	private final Color borderColor;
	private final Color backgroundColor;
	
	
	/**
	 * Requested row height; TableMetrics turns it into pixels and uses 0 when it is empty or out
	 * of bounds.
	 */
	private Size height;

	/**
	 * Must be set before render, which dereferences it even on the early no-space return.
	 */
	private TableMetrics tableMetrics;

	public TableRowField(final Map<String, Option<?>> options, int border, Color borderColor, Color backgroundColor) throws OptionException {
		super(options);
		// Uses the TABLE_HEIGHT option only if the key exists and holds a non-null value;
		// otherwise a Size built from "-1" is used.
		this.height = options.containsKey(Attribute.TABLE_HEIGHT.getKey()) && options.get(Attribute.TABLE_HEIGHT.getKey()).get() != null ? (Size) options.get(Attribute.TABLE_HEIGHT.getKey()).get() : new Size("-1");
		this.border = border;
		this.borderColor = borderColor;
		this.backgroundColor = backgroundColor;
	}

	public Collection<Attribute> getRequiredAttributes() {
		return Collections.emptyList();
	}

	public void addTableData(final TableDataField tableDataField) {
		tableDataFields.add(tableDataField);
	}

	public List<TableDataField> getTableDataFields() {
		return tableDataFields;
	}

	/**
	 * Draws into a maxWidth x maxHeight canvas, then clips it to the used height. Any failure in a
	 * cell, in clipping or an empty result marks the whole row unsuccessful, but rendering still
	 * goes on.
	 */
	@Override
	public RenderingResult render(int maxWidth, int maxHeight, boolean verbose) {
		int tableDataHeight = 0;
		ExecutionStatus status = new ExecutionStatus();
		boolean successful = true;
		// No image is created here; the result has a null image and null bounds.
		if (maxWidth <= 0 || maxHeight <= 0) {
				status.addElement(new TableRenderingStringElement(String.format("No space left for table row (width: %d, height: %d)", maxWidth, maxHeight), tableMetrics.getRowIndex(this) + 1));
				return new RenderingResult(null, status, null, false);
		}
		
		// Create image to hold the table row created image
		BufferedImage image = ImageUtils.createImage(maxWidth, maxHeight, BufferedImage.TYPE_INT_ARGB);
		
		// Fills the whole canvas first, so areas no cell covers show the row's background color.
		ImageUtils.fillRect(image, 0, 0, maxWidth, maxHeight, backgroundColor);
		int xPos = 0;
		int height = 0;
		
		List<RenderingResult> renderingResults = new ArrayList<RenderingResult>();
		
		TableRowMetric tableRowMetric = tableMetrics.getTableRowMetric(this);
		
		for (int index = 0; index < tableDataFields.size(); index++) {
			TableDataField tableDataField = tableDataFields.get(index);
			
			TableDataMetric tableDataMetric = tableRowMetric.getTableDataMetrics().get(index);
			
			// Render both table and remaining height only subtract this once for render!
			tableDataHeight = maxHeight - tableDataMetric.getTableDataBorder().getBorderTop();
			// Only the last row keeps room for a bottom border; the other rows rely on the next
			// row's top border.
			if(tableRowMetric.getPosition().isLast()) {
				tableDataHeight -= tableDataMetric.getTableDataBorder().getBorderBottom();
			}
			// Cellpadding is taken off both sides of each dimension, so a 40 px wide cell with
			// padding 3 renders its content in 34 px.
			RenderingResult renderingResult = tableDataField.render(tableDataMetric.getEffectiveWidth() - 2*tableDataField.getCellpadding(), tableDataHeight - 2*tableDataField.getCellpadding(), verbose);
			
			renderingResults.add(renderingResult);

			// Once any cell fails, successful stays false for the rest of the loop.
			successful = (renderingResult.isSuccessful() == false) ? false : successful;
			
			// Attach row and column numbers to the status messages of the cell
			convertToTableExecutionStatus(status, renderingResult, (tableMetrics.getRowIndex(this) + 1), index + 1);
			// For example content 20 px high, padding 2 and max top border 1 give 25; the tallest
			// cell wins.
			height = Math.max(renderingResult.getBounds().height + 2*tableDataField.getCellpadding() + tableRowMetric.getMaxTopBorder(), height);
		}
		
		// check if last row
		int lastLineOffset = tableRowMetric.getPosition().equals(TableElementPosition.LAST) ? tableRowMetric.getMaxBottomBorder() : 0;
		// A fixed row height replaces the content-based height, even if a cell rendered taller.
		if(tableRowMetric.getHeight() > 0) { // in case a row specified with height
			height = tableRowMetric.getHeight();
		}
		// With height 25 and a last-row bottom border of 1, the final height is 26.
		height += lastLineOffset;
		Rectangle bounds = new Rectangle(0, 0, maxWidth, height);
		if (image != null && bounds != null && !bounds.isEmpty()) {
			try {
				// Remove not used part from image
				image = ImageUtils.clipToUsedSize(image, bounds, maxWidth, maxHeight);
			} catch (IllegalArgumentException exc) {
				status.addElement(new TableRenderingExceptionElement(exc, tableMetrics.getRowIndex(this) + 1, 0));
				successful = false;
			}
		} else {
			// Reached when the computed height is 0, so bounds are empty.
			status.addElement(new TableRenderingStringElement("Table cannot be empty.", tableMetrics.getRowIndex(this) + 1, 0));
			successful = false;
		}

		// Overlay image returned by table data with table row image
		for (int index = 0; index < renderingResults.size(); index++) {
			// Height left for cell content once top and bottom borders are taken out; with height
			// 26, offset 1 and top border 1 it is 24.
			int effectiveHeight = height - lastLineOffset - tableRowMetric.getMaxTopBorder();
			TableDataMetric tableDataMetric = tableRowMetric.getTableDataMetrics().get(index);
			
			xPos = tableDataMetric.getXPos();
			int topBorderYPos;
			if(tableRowMetric.getPosition().isFirst()) {
				topBorderYPos = 0;
			} else if(tableRowMetric.getMaxTopBorder() <= tableDataMetric.getTableDataBorder().getBorderTop()) {
				// Gives 0 or a negative offset, pulling a thicker cell top border up to align with
				// the row's top edge.
				topBorderYPos = tableRowMetric.getMaxTopBorder() - tableDataMetric.getTableDataBorder().getBorderTop(); // sub until gets negative if negative nothing is drawn.
			} else {
				topBorderYPos = 0;
			}
			// Content sits below the cell's own top border and inside its padding, left-aligned
			// horizontally.
			ImageUtils.overlay(image, null, renderingResults.get(index).getImage(), renderingResults.get(index).getBounds(), 
					xPos + tableDataFields.get(index).getCellpadding(), 
					tableDataMetric.getTableDataBorder().getBorderTop() + tableDataFields.get(index).getCellpadding(), 
					tableDataMetric.getEffectiveWidth() - 2*tableDataFields.get(index).getCellpadding(), 
					effectiveHeight - 2*tableDataFields.get(index).getCellpadding(), 
					0, HorizontalAlignment.LEFT, tableDataFields.get(index).getVerticalAlignment());
			// draw left/right border here
			Rectangle leftBorder = new Rectangle(xPos - tableDataMetric.getTableDataBorder().getBorderLeft(), 0, tableDataMetric.getTableDataBorder().getBorderLeft(), height);
			// Each cell draws its own left border over the full row height, just left of its x
			// position.
			ImageUtils.drawContinuousBorderLine(image, leftBorder.x, 0, leftBorder.x, height, getBorderColor(), tableDataMetric.getTableDataBorder().getBorderLeft());
			
			ImageUtils.drawContinuousBorderLine(image, xPos, topBorderYPos, xPos + tableDataMetric.getEffectiveWidth(), topBorderYPos, getBorderColor(), tableDataMetric.getTableDataBorder().getBorderTop());
			
			// Only the rightmost cell draws a right border, so shared column edges are not drawn
			// twice.
			if(tableDataMetric.getPosition().isLast()) {
				ImageUtils.drawContinuousBorderLine(image, xPos + tableDataMetric.getEffectiveWidth(), 0, xPos + tableDataMetric.getEffectiveWidth(), height, getBorderColor(), tableDataMetric.getTableDataBorder().getBorderRight());
			}
			
			if(tableRowMetric.getPosition().isLast()) {
				// Places the bottom line so that it ends at the image's last pixel row: 24 + 1 + 1
				// - 1 = 25 in a 26 px high row.
				int bottomYPos = effectiveHeight + tableRowMetric.getMaxTopBorder() + tableRowMetric.getMaxBottomBorder() - tableDataMetric.getTableDataBorder().getBorderBottom();
				ImageUtils.drawContinuousBorderLine(image, xPos, bottomYPos, xPos + tableDataMetric.getEffectiveWidth(), bottomYPos, getBorderColor(), tableDataMetric.getTableDataBorder().getBorderBottom());
			}
			xPos+=tableDataMetric.getTableDataBorder().getBorderLeft()+tableRowMetric.getTableDataMetrics().get(index).getEffectiveWidth();
		}

		return new RenderingResult(image, status, bounds, successful);
	}

	/**
	 * Converts an ExecutionStatusElement to a TableExecutionElement
	 * @param status The base ExecutionStatus which is converted
	 * @param renderingResult The rendering result output which is the source for converting.
	 * @param rowNumber The current row number the rendering result element is in.
	 * @param columnNumber The current column number the rendering result element is in.
	 */
	private void convertToTableExecutionStatus(ExecutionStatus status, RenderingResult renderingResult, int rowNumber, int columnNumber) {
		// Convert status messages respectively with new indices
		for(ExecutionStatusElement<?> element : renderingResult.getStatus().getElements()) {
			// String and exception elements are rewrapped with row and column numbers; other
			// element types are copied as they are.
			if(element instanceof StringElement) {
				status.addElement(new TableRenderingStringElement((String) element.getElement(), rowNumber, columnNumber));
			} else if(element instanceof ExceptionElement) {
				status.addElement(new TableRenderingExceptionElement((Exception) element.getElement(), rowNumber, columnNumber));
			} else {
				status.addElement(element);
			}
		}
	}
	
	public Size getHeight() {
		return height;
	}

	/**
	 * Needed before render; the metrics resolve this row by its index in the table.
	 */
	public void setTableMetrics(final TableMetrics tableMetrics) {
		this.tableMetrics = tableMetrics;
	}
	
	public int getBorder() {
		return border;
	}
	
	public Color getBorderColor() {
		return borderColor;
	}
	
	public Color getBackgroundColor() {
		return backgroundColor;
	}
	
	@Override
	public Map<String, Option<?>> getOptions() {
		return super.getOptions();
	}

	/**
	 * Replaces the border width given at construction.
	 */
	public void setBorder(int currentBorder) {
		this.border = currentBorder;
	}
}
