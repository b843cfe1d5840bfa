/*
 * Splits a list into consecutive sublists of at most partitionSize elements. The list is exposed
 * as an Iterable, and every iterator it hands out walks the list from the start, moving lastIndex
 * past each chunk it returns.
 */
package at.draverel.toolkit.collection;

import com.google.common.base.Preconditions;

import java.util.Iterator;
import java.util.List;

public class PartitionedListIterator<E> implements Iterator<List<E>> {


    /**
     * The size check runs only when iterator() is called, so a size of zero or less fails there
     * with IllegalArgumentException, not here.
     */
    public static <E> Iterable<List<E>> createPartitions(final List<E> list, final int partitionSize) {
        return new Iterable<List<E>>() {
            @Override
            public Iterator<List<E>> iterator() {
                return new PartitionedListIterator<E>(list, partitionSize);
            }
        };
    }


    private final List<E> list;
    private final int partitionSize;
    private int lastIndex = 0;

    private PartitionedListIterator(List<E> list, int partitionSize) {
        Preconditions.checkArgument(partitionSize > 0, "Invalid partition size - must be larger than zero");
        this.list = list;
        this.partitionSize = partitionSize;
    }


    @Override
    public boolean hasNext() {
        return lastIndex < list.size();
    }

    @Override
    public List<E> next() {
        int beginIndex = lastIndex;
        int endIndex = 0;
        // The last chunk is clipped to the list end: five elements with size 2 give [0,2), [2,4),
        // then [4,5).
        if (lastIndex + partitionSize > list.size()) {
            endIndex = list.size();
        } else {
            endIndex = lastIndex + partitionSize;
        }
        lastIndex = endIndex;
        return list.subList(beginIndex, endIndex);
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }
}
