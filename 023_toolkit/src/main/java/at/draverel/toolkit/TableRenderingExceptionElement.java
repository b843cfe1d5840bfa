/*
 * Exception status element tied to a table cell. The two-argument constructor uses column 0.
 */
package at.draverel.toolkit;

public class TableRenderingExceptionElement
	extends TableRenderingExecutionStatusElement<Exception> {

	public TableRenderingExceptionElement(Exception exception, int rowNumber, int columnNumber) {
		super(exception, rowNumber, columnNumber);
	}

	public TableRenderingExceptionElement(Exception exception, int rowNumber) {
		this(exception, rowNumber, 0);
	}
}
