package at.draverel.toolkit.collection;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Wraps an entry for a priority queue so that entries leave it in the order they were made.
 */
public class FIFOEntry<E> implements Comparable<FIFOEntry<E>> {

    private static final AtomicLong sequence = new AtomicLong();

    private final long sequenceNumber;
    private final E entry;

    public FIFOEntry(E entry) {
        this.sequenceNumber = sequence.getAndIncrement();
        this.entry = entry;
    }

    public E getEntry() {
        return entry;
    }

    @Override
    public int compareTo(FIFOEntry<E> other) {
        return sequenceNumber < other.sequenceNumber ? -1 : (sequenceNumber == other.sequenceNumber ? 0 : 1);
    }
}
