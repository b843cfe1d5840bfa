package at.draverel.esl.authentication;

/**
 * Query and delete, no insert or update.
 */
public final class QueryDeletePermissions extends FixedDatasetPermissions {

    public static final QueryDeletePermissions INSTANCE = new QueryDeletePermissions();

    private QueryDeletePermissions() {
        super(true, false, false, true);
    }
}
