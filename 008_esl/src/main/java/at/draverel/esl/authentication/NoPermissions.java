package at.draverel.esl.authentication;

/**
 * Nothing: no query, insert, update or delete.
 */
public final class NoPermissions extends FixedDatasetPermissions {

    public static final NoPermissions INSTANCE = new NoPermissions();

    private NoPermissions() {
        super(false, false, false, false);
    }
}
