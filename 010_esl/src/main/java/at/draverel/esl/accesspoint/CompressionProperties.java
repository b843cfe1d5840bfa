/*
 * Holds an immutable compression flag and compression mode. The no-argument constructor means
 * uncompressed with an UNDEFINED mode, and getCompressionType turns the mode into a numeric code.
 */
package at.draverel.esl.accesspoint;

import at.draverel.toolkit.encoding.CompressionMode;

public class CompressionProperties {
    private final boolean isCompressed;

    private final CompressionMode compressionMode;

    public CompressionProperties() {
        this(false, CompressionMode.UNDEFINED);
    }

    public CompressionProperties(boolean isCompressed, CompressionMode comprssionMode) {
        this.isCompressed = isCompressed;
        this.compressionMode = comprssionMode;
    }

    public boolean isCompressed() {
        return isCompressed;
    }

    public CompressionMode getCompressionMode() {
        return compressionMode;
    }

    /**
     * Maps DC3_MC to 1, DC3_SC to 2 and every other mode to 0, whatever the compressed flag says;
     * a null mode makes equals throw a NullPointerException.
     */
    public int getCompressionType() {
        if (compressionMode.equals(CompressionMode.DC3_MC)) {
            return 1;
        } else if (compressionMode.equals(CompressionMode.DC3_SC)) {
            return 2;
        } else return 0;
    }
}
