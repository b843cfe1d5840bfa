package at.draverel.toolkit;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Walks a sequence from its current element up to and including the last element.
 */
public class RangeIterator<T extends Comparable<T>> implements Iterator<T> {

	private Sequence<T> current;
	private final T last;

	public RangeIterator(Sequence<T> first, T last) {
		this.current = first;
		this.last = last;
	}

	@Override
	public boolean hasNext() {
		return current != null && current.value().compareTo(last) <= 0;
	}

	@Override
	public T next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		T value = current.value();
		current = current.next();
		return value;
	}
}
