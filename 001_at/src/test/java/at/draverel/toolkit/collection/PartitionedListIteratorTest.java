/*
 * Checks PartitionedListIterator.createPartitions: each partition holds at most the given size,
 * with the remainder in the last one. An empty list gives no partitions, and a size of 0 is
 * rejected.
 */
package at.draverel.toolkit.collection;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

public class PartitionedListIteratorTest {

    @Test
    public void test() {
        List<String> testList = Lists.newArrayList("1", "2", "3", "4", "5", "6", "7");

        Iterable<List<String>> partitions = PartitionedListIterator.createPartitions(testList, 2);
        Iterator<List<String>> iterator = partitions.iterator();

        Assert.assertTrue(iterator.hasNext());
        // Seven elements in partitions of 2 split as 2, 2, 2 and 1.
        Assert.assertEquals(2, iterator.next().size());
        Assert.assertEquals(2, iterator.next().size());
        Assert.assertEquals(2, iterator.next().size());
        Assert.assertEquals(1, iterator.next().size());
        Assert.assertFalse(iterator.hasNext());
    }

    @Test
    public void testEmptyList() {
        List<String> testList = Collections.emptyList();

        Iterable<List<String>> partitions = PartitionedListIterator.createPartitions(testList, 2);

        Assert.assertFalse(partitions.iterator().hasNext());
    }

    @Test(expected = IllegalArgumentException.class)
    public void testZeroPartitionSize() {
        List<String> testArray = Lists.newArrayList("1", "2", "3");
        // The exception is expected from createPartitions or iterator(); no element is ever
        // requested.
        PartitionedListIterator.createPartitions(testArray, 0).iterator();
    }

}
