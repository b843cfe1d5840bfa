/*
 * Compression modes with numeric codes 0 to 3, and a lookup from a code back to its mode.
 */
package at.draverel.toolkit.encoding;

public enum CompressionMode {
    UNDEFINED(0),
    DC3_MC(1),
    DC3_SC(2),
    DC2_SC(3);

    private final int compressionMode;

    private CompressionMode(int compressionMode) {
        this.compressionMode = compressionMode;
    }

    public int getCompressionMode() {
        return compressionMode;
    }

    /**
     * Maps 1, 2 and 3 to their modes; any other code, such as 0, 7 or -1, gives UNDEFINED.
     */
    public static CompressionMode newCompressionMode(int compressionMode) {
        if (compressionMode == 1) {
            return CompressionMode.DC3_MC;
        } else if (compressionMode == 2) {
            return CompressionMode.DC3_SC;
        } else if (compressionMode == 3) {
            return CompressionMode.DC2_SC;
        }
        return CompressionMode.UNDEFINED;
    }
}
