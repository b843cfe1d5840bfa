/*
 * Outcome of checking one file; every value except CHECKSUM_VALID counts as an error.
 */
package at.draverel.toolkit.integritycheck;

public enum Result {
    CHECKSUM_VALID,
    CHECKSUM_INVALID,
    FILE_MISSING,
    IO_ERROR;

    public boolean isError() {
        return this != CHECKSUM_VALID;
    }
}
