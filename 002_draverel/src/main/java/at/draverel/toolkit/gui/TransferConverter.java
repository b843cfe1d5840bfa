/*
 * Base for converters that parse pasted text and notify the stored listener.
 */
package at.draverel.toolkit.gui;

public abstract class TransferConverter<T> {
    protected final TransferListener<T> listener;

    public TransferConverter(TransferListener<T> listener) {
        this.listener = listener;
    }

    public abstract void convertAndNotify(String data);
}
