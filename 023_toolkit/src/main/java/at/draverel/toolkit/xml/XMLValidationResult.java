package at.draverel.toolkit.xml;

import at.draverel.toolkit.ExecutionStatusElement.ErrorLevel;

/**
 * Outcome of one XML validation: the level, position and message of the problem its error handler
 * recorded last. A result without any problem has the level INFO and no message.
 */
public class XMLValidationResult {

    private final XMLValidationErrorHandler errorHandler = new XMLValidationErrorHandler(this);

    private ErrorLevel errorLevel = ErrorLevel.INFO;
    private int lineNumber = -1;
    private int columnNumber = -1;
    private String message;

    /**
     * The handler that writes into this result, for SAX readers and transformers alike.
     */
    public XMLValidationErrorHandler getErrorHandler() {
        return errorHandler;
    }

    public ErrorLevel getErrorLevel() {
        return errorLevel;
    }

    public void setErrorLevel(ErrorLevel errorLevel) {
        this.errorLevel = errorLevel;
    }

    public int getLineNumber() {
        return lineNumber;
    }

    public void setLineNumber(int lineNumber) {
        this.lineNumber = lineNumber;
    }

    public int getColumnNumber() {
        return columnNumber;
    }

    public void setColumnNumber(int columnNumber) {
        this.columnNumber = columnNumber;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
