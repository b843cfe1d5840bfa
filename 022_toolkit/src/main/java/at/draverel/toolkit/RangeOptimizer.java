/*
 * Collapses a set of values into the fewest Range objects that cover runs of consecutive values.
 * The successor of each value is the second element that Range's iterator yields for a
 * single-value range; a value equal to that successor extends the current run, and any other value
 * closes it. Runs are joined only across neighbours in the set's iteration order, so the list
 * constructor first expands and sorts the ranges.
 */
package at.draverel.toolkit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class RangeOptimizer<T extends Comparable<T>> {
    private final Set<T> values;

    public RangeOptimizer(Set<T> values) {
        this.values = values;
    }

    public RangeOptimizer(List<Range<T>> valueRanges) {
        this(getLabels(valueRanges));
    }

    /**
     * With a Range that steps integers by one, {1, 2, 3, 5} gives 1–3 and 5–5; an empty set gives
     * an empty list.
     */
    public List<Range<T>> getOptimizedRanges() {
        List<Range<T>> optimized = new ArrayList<>();
        T start = null;
        T end = null;
        T next = null;
        for (T value : values) {
            if (start == null) {
                start = value;
                end = value;
                Iterator<T> iterator = new Range<>(value, end).iterator();
                iterator.next(); // move to current value
                next = iterator.next();
            } else if (value.equals(next)) {
                end = value;
                // calculate next value
                Iterator<T> iterator = new Range<>(value, end).iterator();
                iterator.next(); // move to current value
                next = iterator.next();
            } else {
                Range<T> range = new Range<>(start, end);
                optimized.add(range);

                start = value;
                end = value;
                Iterator<T> iterator = new Range<>(value, end).iterator();
                iterator.next(); // move to current value
                next = iterator.next();
            }
        }
        if (start != null) {
            Range<T> range = new Range<>(start, end);
            optimized.add(range);
        }
        return Collections.unmodifiableList(optimized);
    }

    /**
     * The TreeSet drops values that overlapping ranges share.
     */
    private static <T extends Comparable<T>> SortedSet<T> getLabels(List<Range<T>> valueRanges) {
        SortedSet<T> values = new TreeSet<>();
        for (Range<T> valueRange : valueRanges) {
            for (T value : valueRange) {
                values.add(value);
            }
        }
        return Collections.unmodifiableSortedSet(values);
    }
}
