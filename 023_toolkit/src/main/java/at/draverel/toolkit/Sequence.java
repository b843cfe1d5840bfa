/*
 * A chain in which each element gives its value and its successor.
 */
package at.draverel.toolkit;

public interface Sequence<T> {

	T value();

	Sequence<T> next();

}
