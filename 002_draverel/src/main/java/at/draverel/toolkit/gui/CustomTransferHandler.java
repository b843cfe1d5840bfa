/*
 * Swing transfer handler that accepts only plain-string data, such as a paste or drop, and hands
 * the text to a TransferConverter; any exception while reading or converting is dropped.
 */
package at.draverel.toolkit.gui;

import java.awt.datatransfer.DataFlavor;

import javax.swing.TransferHandler;

public class CustomTransferHandler extends TransferHandler {
    private final TransferConverter<?> converter;

    public CustomTransferHandler(TransferConverter<?> converter) {
        this.converter = converter;
    }

    @Override
    public boolean importData(TransferHandler.TransferSupport info) {
        if (info.isDataFlavorSupported(DataFlavor.stringFlavor)) {
            try {
                String data = (String) info.getTransferable().getTransferData(DataFlavor.stringFlavor);
                converter.convertAndNotify(data);
            } catch (Exception ignore){ }
        }
        // Returning false tells Swing the import did not happen, even after the converter has run.
        return false;
    }
}
