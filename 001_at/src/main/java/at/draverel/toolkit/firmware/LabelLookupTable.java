/*
 * Builds a grid of integers. Each row is an arithmetic sequence that starts at
 * firstAxisDivisions[row] × divisions[row] and steps by divisions[row], with numberOfLabels
 * entries per row. findClosestMatch searches that grid for a value and returns a row/column
 * LookupTableIndex. getValue maps such an index back to its number, and getIndices lists every
 * index in row-major order.
 */
package at.draverel.toolkit.firmware;

import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

/**
 * A lookup table. Can be used to find the closest matching entry for a value.
 */
public class LabelLookupTable {

    private final int[][] lookupTable;

    /**
     * numberOfLabels is not checked: zero yields empty rows, and a negative count makes the array
     * allocation throw.
     */
    public LabelLookupTable(int numberOfLabels, int[] divisions, int[] firstAxisDivisions) {

        if (divisions == null || divisions.length < 1 || firstAxisDivisions == null || firstAxisDivisions.length < 1 || firstAxisDivisions.length != divisions.length) {
            throw new IllegalArgumentException("Invalid lookup table definition");
        }

        this.lookupTable = new int[divisions.length][numberOfLabels];

        for (int axisIndex = 0; axisIndex < divisions.length; axisIndex++) {
            for (int i = 0; i < numberOfLabels; ++i) {

                // The i == 0 branch below gives the same result as the general formula. Example:
                // divisions {10}, firstAxisDivisions {2} and 3 labels give the row 20, 30, 40.
                int mult = firstAxisDivisions[axisIndex] * divisions[axisIndex];
                int newObj;

                if (i == 0) {
                    newObj = mult;
                } else {
                    newObj = i * divisions[axisIndex] + mult;
                }

                this.lookupTable[axisIndex][i] = newObj;
            }
        }
    }

    /**
     * Picks the entry with the smallest distance that is not below value. Ties keep the first one
     * found in row-major order. With row 20, 30, 40: 25 gives 30, and 31 gives 40 because 30 is
     * skipped as lower. 45 gives 40, since the last entry is always eligible. If every row is
     * empty, (0,0) is returned.
     */
    public LookupTableIndex findClosestMatch(int value) {

        int minIndexX = 0;
        int minIndexY = 0;
        int minimumDiff = Integer.MAX_VALUE;

        for (int axisIndex = 0; axisIndex < lookupTable.length; axisIndex++) {
            int[] divisionsX = this.lookupTable[axisIndex];
            for (int labelIndex = 0; labelIndex < divisionsX.length; ++labelIndex) {

                int lookupValue = divisionsX[labelIndex];
                int diff = Math.abs(value - lookupValue);

                //Only entries not below the value count, except the very last entry
                if ((value > lookupValue && (axisIndex != lookupTable.length - 1 || labelIndex != divisionsX.length - 1)))
                    continue;

                if (diff < minimumDiff) {
                    minIndexX = axisIndex;
                    minIndexY = labelIndex;
                    minimumDiff = diff;
                }
            }
        }

        return new LookupTableIndex(minIndexX, minIndexY);
    }

    public List<LookupTableIndex> getIndices() {
        List<LookupTableIndex> indexList = new ArrayList<>();

        for (int axisIndex = 0; axisIndex < lookupTable.length; axisIndex++) {
            int[] labels = this.lookupTable[axisIndex];
            for (int labelIndex = 0; labelIndex < labels.length; ++labelIndex) {
                indexList.add(new LookupTableIndex(axisIndex, labelIndex));
            }
        }

        return indexList;
    }

    /**
     * baseIndex selects the row and stepIndex the position within it. Indices outside the grid
     * throw ArrayIndexOutOfBoundsException.
     */
    public int getValue(LookupTableIndex lookupTableIndex) {
        return lookupTable[lookupTableIndex.getBaseIndex()][lookupTableIndex.getStepIndex()];
    }

    /**
     * Prints each row to standard output as one tab-separated line.
     */
    public void printLookupTable() {
        for (int axisIndex = 0; axisIndex < lookupTable.length; axisIndex++) {
            int[] labels = this.lookupTable[axisIndex];
            System.out.println(Joiner.on("\t").join(ArrayUtils.toObject(labels)));
        }
    }

    /**
     * An inner class, so every index is bound to an enclosing table instance. Its constructor is
     * package-private, so outside code obtains indices through findClosestMatch or getIndices.
     */
    public class LookupTableIndex {

        private final int baseIndex;
        private final int stepIndex;

        LookupTableIndex(int baseIndex, int stepIndex) {
            this.baseIndex = baseIndex;
            this.stepIndex = stepIndex;
        }

        public int getBaseIndex() {
            return baseIndex;
        }

        public int getStepIndex() {
            return stepIndex;
        }

    }
}
