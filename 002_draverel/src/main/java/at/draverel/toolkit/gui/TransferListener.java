/*
 * Callback that receives the collection of items converted from pasted text.
 */
package at.draverel.toolkit.gui;

import java.util.Collection;

public interface TransferListener<T> {
    void dataPasted(Collection<T> data);
}
