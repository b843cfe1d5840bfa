/*
 * Collects every transformer warning, error and fatal error without throwing, so the caller
 * decides when to fail by calling throwException.
 */
package at.draverel.toolkit.xml;

import java.util.LinkedList;
import java.util.List;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.TransformerException;

/**
 * Errorlistener for transformer-related errors. This just collects the errors.
 */
public class TransformerErrorListener implements ErrorListener {

    /**
     * Warnings are stored here too, so hasErrors and throwException treat a lone warning as a
     * failure.
     */
    private final List<TransformerException> errors = new LinkedList<TransformerException>();

    @Override
    public void error(TransformerException exc)
            throws TransformerException {
        errors.add(exc);
    }

    @Override
    public void fatalError(TransformerException exc)
            throws TransformerException {
        errors.add(exc);
    }

    @Override
    public void warning(TransformerException exc)
            throws TransformerException {
        errors.add(exc);
    }

    public boolean hasErrors() {
        return errors.size() > 0;
    }

    public void throwException()
            throws SerializeException {
        if (errors.size() > 0) {
            // Only the first recorded exception is wrapped; later ones stay in the list until
            // reset.
            throw new SerializeException(errors.get(0));
        }
    }

    public void reset() {
        errors.clear();
    }
}
