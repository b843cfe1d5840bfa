/*
 * Enumerates the supported battery cell counts and maps a raw count back to its constant, with
 * NO_CELL as the fallback for any count that no constant declares.
 */
package at.draverel.esl.battery;

public enum BatteryCellConfig {

    SINGLE_CELL(1),
    DOUBLE_CELL(2),
    TRIPLE_CELL(3),
    QUADRUPLE_CELL(4),
    QUINTUPLE_CELL(5),
    SEXTUPLE_CELL(6),
    OCTUPLE_CELL(8),

    NO_CELL(0);

    private final int numberOfCells;

    BatteryCellConfig(int numberOfCells) {
        this.numberOfCells = numberOfCells;
    }

    public int getNumberOfCells() {
        return numberOfCells;
    }

    /**
     * Linear scan over values(); a count of 7 or 9 matches nothing and yields NO_CELL, the same
     * result as a count of 0.
     */
    public static BatteryCellConfig valueOf(int numberOfCells) {
        for (BatteryCellConfig type : values()) {
            if (type.getNumberOfCells() == numberOfCells) {
                return type;
            }
        }
        return NO_CELL;
    }
}
