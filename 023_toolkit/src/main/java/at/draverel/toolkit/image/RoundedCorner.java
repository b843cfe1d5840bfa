package at.draverel.toolkit.image;

/**
 * Flag values match the corner constants of RoundedRectangle, so the result of calculateFlags can
 * be passed as cornerFlags there.
 */
public enum RoundedCorner {
    TOP_LEFT(1),
    TOP_RIGHT(2),
    BOTTOM_LEFT(8),
    BOTTOM_RIGHT(4);

    private final int flag;

    RoundedCorner(int flag) {
        this.flag = flag;
    }

    public int getFlag() {
        return flag;
    }

    /**
     * Calculates the flags for the given array of RoundedCorner enum values.
     * @param roundedCornersObjects The array of RoundedCorner enum values to calculate flags for.
     * @return The calculated flags as an integer, indicating the combined flags of the given RoundedCorner values.
     */
    public static int calculateFlags(Object[] roundedCornersObjects) {
        // Null or empty input gives 0. Non-RoundedCorner entries are ignored and duplicates count
        // once, e.g. TOP_LEFT, BOTTOM_RIGHT gives 5.
        int flags = 0;
        if (roundedCornersObjects != null && roundedCornersObjects.length > 0) {
            for (Object object : roundedCornersObjects) {
                if (object instanceof RoundedCorner) {
                    flags = flags | ((RoundedCorner) object).getFlag();
                }
            }
        }
        return flags;
    }

}
