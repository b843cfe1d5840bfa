/*
 * Receives problems from SAX parsing, as a DefaultHandler, and from XSLT transformation, as an
 * ErrorListener, and records them in one XMLValidationResult instead of throwing. Each warning,
 * error or fatal error sets an error level and then passes the message and, where known, the line
 * and column to the result, so every report calls the result's setters again. Two flags tell the
 * caller whether anything was reported and whether it came from a SAX parse exception.
 */
package at.draverel.toolkit.xml;

import at.draverel.toolkit.ExecutionStatusElement.ErrorLevel;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLValidationErrorHandler extends DefaultHandler implements ErrorListener {

    private final XMLValidationResult result;

    /**
     * Set by every recorded problem, warnings included.
     */
    private boolean errorOcurred = false;
    /**
     * Set only when a SAXParseException is recorded, either directly or as the cause of a
     * TransformerException.
     */
    private boolean saxError = false;

    public XMLValidationErrorHandler(XMLValidationResult result) {
        this.result = result;
    }

    private void handleWarning(SAXParseException exception) {
        result.setErrorLevel(ErrorLevel.WARNING);
        parseException(exception);
    }

    @Override
    public void warning(SAXParseException exc) throws SAXException {
        handleWarning(exc);
    }

    private void handleError(SAXParseException exception) {
        result.setErrorLevel(ErrorLevel.ERROR);
        parseException(exception);
    }

    @Override
    public void error(SAXParseException exc) throws SAXException {
        handleError(exc);
    }

    private void handleFatalError(SAXParseException exception) {
        result.setErrorLevel(ErrorLevel.ERROR);
        parseException(exception);
    }

    @Override
    public void fatalError(SAXParseException exc) throws SAXException {
        handleFatalError(exc);
    }

    /**
     * The locator position is recorded first; if the cause is a SAXParseException, that
     * exception's line, column and message replace it and saxError is set.
     */
    private void parseException(TransformerException exc) {
        if (exc.getLocator() != null) {
            result.setLineNumber(exc.getLocator().getLineNumber());
            result.setColumnNumber(exc.getLocator().getColumnNumber());
        }

        if (exc.getCause() instanceof SAXParseException) {
            parseException((SAXParseException) exc.getCause());
            return;
        }

        result.setMessage(exc.getMessage());
        errorOcurred = true;
    }

    private void parseException(SAXParseException exc) {
        result.setLineNumber(exc.getLineNumber());
        result.setColumnNumber(exc.getColumnNumber());
        result.setMessage(exc.getMessage());
        errorOcurred = true;
        saxError = true;
    }

    public boolean isErrorOcurred() {
        return errorOcurred;
    }

    public boolean isSaxError() {
        return saxError;
    }

    private void handleWarning(TransformerException exception) {
        result.setErrorLevel(ErrorLevel.WARNING);
        parseException(exception);
    }

    @Override
    public void warning(TransformerException exception) throws TransformerException {
        handleWarning(exception);
    }

    private void handleError(TransformerException exception) {
        result.setErrorLevel(ErrorLevel.ERROR);
        parseException(exception);
    }

    @Override
    public void error(TransformerException exception) throws TransformerException {
        handleError(exception);
    }

    private void handleFatalError(TransformerException exception) {
        result.setErrorLevel(ErrorLevel.ERROR);
        parseException(exception);
    }

    @Override
    public void fatalError(TransformerException exception) throws TransformerException {
        handleFatalError(exception);
    }

    /**
     * Entry point for exceptions caught outside the callbacks. Anything that is neither a
     * TransformerException nor a SAXParseException records only the level and message, with no
     * position, and leaves saxError false.
     */
    public void fatalError(Exception exception) {
        if (exception instanceof TransformerException) {
            handleFatalError((TransformerException) exception);

        } else if (exception instanceof SAXParseException) {
            handleFatalError((SAXParseException) exception);

        } else {
            result.setErrorLevel(ErrorLevel.ERROR);
            result.setMessage(exception.getMessage());
            errorOcurred = true;
        }
    }
}
