package gnu.trove.list.linked;

import gnu.trove.list.TLinkable;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A forward iterator over a {@link TLinkedList} that is made once and set onto a list with
 * {@link #init(TLinkedList)} before each pass, so that a pass allocates nothing. It walks the links
 * of the entries themselves.
 */
public class ModifiedTroveIteratorImpl<T extends TLinkable<T>> implements Iterator<T> {

    private TLinkedList<T> list;
    private T next;
    private T lastReturned;

    /**
     * Starts a new pass at the first entry of the list.
     */
    public void init(TLinkedList<T> list) {
        this.list = list;
        this.next = list.getFirst();
        this.lastReturned = null;
    }

    @Override
    public boolean hasNext() {
        return next != null;
    }

    @Override
    public T next() {
        if (next == null)
            throw new NoSuchElementException();
        lastReturned = next;
        next = next.getNext();
        return lastReturned;
    }

    /**
     * Removes the entry last returned by {@link #next()} from the list.
     */
    @Override
    public void remove() {
        if (lastReturned == null)
            throw new IllegalStateException();
        list.remove(lastReturned);
        lastReturned = null;
    }
}
