/*
 * Inclusive range between two Comparable bounds that can also be iterated. For a from of class
 * a.b.C, iteration loads a.b.CSequence, builds it through a constructor taking exactly a.b.C, and
 * pairs it with to in a RangeIterator.
 */
package at.draverel.toolkit;

import java.util.Iterator;

public class Range<T extends Comparable<T>> implements Iterable<T> {

	private T from;
	private T to;

	public static <T extends Comparable<T>> Range<T> single(T element) {
		return new Range<T>(element, element);
	}

	public Range(T from, T to) {
		this.from = from;
		this.to = to;
	}

	/**
	 * Both bounds are included, so the range 2 to 5 contains both 2 and 5. If from exceeds to, no
	 * value is contained.
	 */
	public boolean contains(T value) {
		return from.compareTo(value) <= 0 && to.compareTo(value) >= 0;
	}

	public T getFrom() {
		return from;
	}

	public T getTo() {
		return to;
	}

	/**
	 * Walks the whole iterator on each call, so the cost grows with the range size. It fails the
	 * same way iterator does when no sequence class is found.
	 */
	public int getCount() {
		Iterator<T> i = iterator();
		int count = 0;
		while (i.hasNext()) {
			i.next();
			count++;
		}
		return count;
	}

	public boolean isSingleElement() {
		return from.compareTo(to) == 0;
	}

	public String getRangeString() {
		return from.equals(to) ? from.toString() : String.format("%s to %s", from.toString(), to.toString());
	}

	@Override
	public String toString() {
		return String.format("(%s..%s)", from.toString(), to.toString());
	}

	@SuppressWarnings("unchecked")
	@Override
	public Iterator<T> iterator() {
		try {
			String className = from.getClass().getName() + "Sequence";
			Class<?> sequenceClass = Class.forName(className);
			Sequence<T> sequence = (Sequence<T>) sequenceClass.getDeclaredConstructor(from.getClass()).newInstance(
				from);
			return new RangeIterator<T>(sequence, to);
		} catch (Exception exc) {
			// Any lookup, constructor or cast failure becomes this RuntimeException naming the
			// type.
			throw new RuntimeException("No sequence found for type " + from.getClass());
		}
	}
}
