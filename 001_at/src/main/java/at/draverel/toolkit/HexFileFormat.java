package at.draverel.toolkit;

/**
 * Per-target parameters for IntelHexFileReader: how many data bytes to collect, how many bytes of
 * leading lines to skip, how many data bytes each skipped line holds, and how many characters
 * precede the data on each line.
 */
public enum HexFileFormat {
    CC2510(29696, 2064, 16, 9),
    CC26XX(118784, 4096, 16, 9),
    SILABS(122880, 4096, 16, 9),
    ;

    /**
     * Also the size of the array the reader allocates, so it caps the image size.
     */
    private final int bytesToRead;
    /**
     * Divided by bytesPerLine it gives the count of whole lines skipped, e.g. 2064 / 16 = 129
     * lines for CC2510.
     */
    private final int bytesToIgnore;
    private final int bytesPerLine;
    private final int linePrefixLength;

    HexFileFormat(final int bytesToRead,
                  final int bytesToIgnore,
                  final int bytesPerLine,
                  final int linePrefixLength) {
        this.bytesToRead = bytesToRead;
        this.bytesToIgnore = bytesToIgnore;
        this.bytesPerLine = bytesPerLine;
        this.linePrefixLength = linePrefixLength;
    }

    public int getBytesToRead() {
        return bytesToRead;
    }

    public int getBytesToIgnore() {
        return bytesToIgnore;
    }

    public int getBytesPerLine() {
        return bytesPerLine;
    }

    public int getLinePrefixLength() {
        return linePrefixLength;
    }
}
