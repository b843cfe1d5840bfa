/*
 * Maps each table compression mode to a command-line word and a stored-procedure call whose two
 * placeholders the caller binds, and turns user input into a mode, falling back to in-place
 * compression.
 */
package at.draverel.esl.persistence.maintenance;

/**
 * Possible ways for compressing the database tables
 *
 */
public enum CompressType {
    FULL_COMPRESS( "full", "CALL SYSCS_UTIL.SYSCS_COMPRESS_TABLE(?, ?, 1)" ),
    INPLACE_COMPRESS( "inplace", "CALL SYSCS_UTIL.SYSCS_INPLACE_COMPRESS_TABLE(?, ?, 1, 1, 1)" ),
    PURGE_ROWS_COMPRESS( "purge-rows", "CALL SYSCS_UTIL.SYSCS_INPLACE_COMPRESS_TABLE(?, ?, 1, 0, 0)" );

    private final String argument;
    private final String query;

    CompressType(final String argument, final String query) {
        this.argument = argument;
        this.query = query;
    }

    public String getArgument() {
        return argument;
    }

    public String getQuery() {
        return query;
    }

    /**
     * The command-line word is tried first, then the constant name in any case: "Purge-Rows" and
     * "purge_rows_compress" both give PURGE_ROWS_COMPRESS. Unknown or null input ends in the catch
     * and yields INPLACE_COMPRESS.
     */
    public static CompressType getCompressTypeFromString(final String input) {
        // The command line gives the argument ("full", "inplace", "purge-rows").
        for (CompressType compressType : values()) {
            if (compressType.getArgument().equalsIgnoreCase(input)) {
                return compressType;
            }
        }
        try {
            return CompressType.valueOf( input.toUpperCase() );
        } catch (Exception exc) {
            return CompressType.INPLACE_COMPRESS;
        }
    }
}
