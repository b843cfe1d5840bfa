package at.draverel.toolkit.collection;

import gnu.trove.list.array.TByteArrayList;

/**
 * A growable list of primitive bytes, for encoders that build their output byte by byte.
 */
public class ByteArrayList extends TByteArrayList {

    public ByteArrayList(int initialCapacity) {
        super(initialCapacity);
    }

    /**
     * Inserts the value at the index, moving the values from there on one place back.
     */
    public void add(int index, byte value) {
        insert(index, value);
    }
}
