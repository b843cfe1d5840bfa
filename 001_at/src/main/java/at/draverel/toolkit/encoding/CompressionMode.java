/*
 * Mode constants, each with a numeric code. newCompressionMode reverses getCompressionMode for 1
 * and 2; every other number, including 0, 3 or a negative one, maps to UNDEFINED.
 */
package at.draverel.toolkit.encoding;

public enum CompressionMode {
    UNDEFINED(0), DC3_MC(1), DC3_SC(2);

    private final int compressionMode;

    CompressionMode(int compressionMode) {
        this.compressionMode = compressionMode;
    }

    public int getCompressionMode() {
        return compressionMode;
    }

    public static CompressionMode newCompressionMode(int compressionMode) {
        if (compressionMode == 1) {
            return DC3_MC;
        }
        if (compressionMode == 2) {
            return DC3_SC;
        }
        return UNDEFINED;
    }

}
