package at.draverel.toolkit.collection;

/**
 * Simple queue implementation that is only able to store one element.
 * When polling an element, the queue is set to empty state
 * (as if it would be cleared).
 * <p/>
 * This class performs no synchronization at all, so within concurrent
 * scenarios it might needed to be synchronized externally.
 *
 * @param <T> Specification of the element type to store.
 */
public final class SingleElementQueue<T>
{
    /**
     * null doubles as the empty marker, so a null element is never held.
     */
    private T queueElement = null;


    public SingleElementQueue()
    {

    }


    public final void clear()
    {
        this.queueElement = null;
    }


    public final boolean isEmpty()
    {
        return this.queueElement == null;
    }


    /**
     * Returns the number of elements in this queue. This is always zero or one.
     *
     * @return The number of elements in this queue.
     */
    public final int size()
    {
        return this.queueElement != null ? 1 : 0;
    }


    /**
     * Never replaces a held element. Returns false while one is present.
     */
    public final boolean offer(T element)
    {
        if (this.queueElement == null)
        {
            this.queueElement = element;
            return true;
        }
        return false;
    }


    /**
     * Returns null when the queue is empty, and always leaves it empty.
     */
    public final T poll()
    {
        final T element = this.queueElement;
        this.queueElement = null;
        return element;
    }

}
