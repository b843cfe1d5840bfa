/*
 * Holds two values of any types, either possibly null, as one unchanging value whose equality and
 * hash depend on both parts in order.
 */
package at.draverel;

/**
 * Two values held together.
 */
public class Pair<F, S> {

    private final F first;
    private final S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    public F getFirst() {
        return first;
    }

    public S getSecond() {
        return second;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Pair)) {
            return false;
        }
        Pair<?, ?> other = (Pair<?, ?>) obj;
        // Null parts equal only null; a Pair with other type arguments still equals this one when
        // both parts are equal.
        return (first == null ? other.first == null : first.equals(other.first))
                && (second == null ? other.second == null : second.equals(other.second));
    }

    @Override
    public int hashCode() {
        // The first hash is weighted by 31, so (a, b) and (b, a) usually hash differently.
        return 31 * (first == null ? 0 : first.hashCode()) + (second == null ? 0 : second.hashCode());
    }
}
