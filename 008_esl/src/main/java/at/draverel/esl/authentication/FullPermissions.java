/*
 * The one shared instance, with all four flags true. The private constructor stops anyone from
 * creating more.
 */
package at.draverel.esl.authentication;

/**
 * Query, insert, update and delete.
 */
public final class FullPermissions extends FixedDatasetPermissions {

    public static final FullPermissions INSTANCE = new FullPermissions();

    private FullPermissions() {
        super(true, true, true, true);
    }
}
