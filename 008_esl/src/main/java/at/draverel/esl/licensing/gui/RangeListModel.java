/*
 * Keeps an ordered list of address ranges for a Swing list and tells attached listeners about each
 * change. Each range is stored beside its label count, taken when it is added, and the count is
 * summed on request.
 */
package at.draverel.esl.licensing.gui;

import at.draverel.esl.wireless.Address;
import at.draverel.toolkit.Range;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractListModel;

/**
 * The ranges and counts sit in two parallel lists that share indexes, so every change updates both
 * before firing the list event.
 */
public class RangeListModel extends AbstractListModel {

   public static class RangeEntry {

      private final Range<Address> range;
      private final int count;

      public RangeEntry(Range<Address> range, int count) {
         this.range = range;
         this.count = count;
      }

      public Range<Address> getRange() {
         return range;
      }

      public int getCount() {
         return count;
      }
   }

   private final List<Range<Address>> ranges;
   private final List<Integer> counts;

   public RangeListModel() {
      ranges = new ArrayList<Range<Address>>();
      counts = new ArrayList<Integer>();
   }

   public void addLabelRange(Range<Address> labelRange) {
      // The new entry's index equals the size before adding. For example, with three ranges it is
      // 3, and the interval 3..3 is reported.
      int newIndex = ranges.size();
      ranges.add(labelRange);
      counts.add(labelRange.getCount());
      fireIntervalAdded(this, newIndex, newIndex);
   }

   @Override
   public int getSize() {
      return ranges.size();
   }

   @Override
   public RangeEntry getElementAt(int index) {
      // Builds a fresh entry on each call, so it pairs the range with the count stored when the
      // range was added.
      return new RangeEntry(ranges.get(index), counts.get(index));
   }

   public List<Range<Address>> getRanges() {
      return Collections.unmodifiableList(ranges);
   }

   public void clear() {
      // Empty models fire nothing, which avoids reporting an interval ending at -1.
      if (!ranges.isEmpty()) {
         int lastIndex = ranges.size() - 1;
         ranges.clear();
         counts.clear();
         fireIntervalRemoved(this, 0, lastIndex);
      }
   }

   public void removeElement(int index) {
      ranges.remove(index);
      // The int argument selects List.remove(int index), not remove(Object), so the count at the
      // same position is dropped.
      counts.remove(index);
      fireIntervalRemoved(this, index, index);
   }

   public int getRangesCount() {
      return ranges.size();
   }

   public int getTotalLabelsCount() {
      int totalCount = 0;
      for (int count : counts) {
         totalCount += count;
      }
      return totalCount;
   }
}
