package at.draverel.esl.authentication;

/**
 * Query and update of existing records, no insert or delete.
 */
public final class QueryUpdatePermissions extends FixedDatasetPermissions {

    public static final QueryUpdatePermissions INSTANCE = new QueryUpdatePermissions();

    private QueryUpdatePermissions() {
        super(true, false, true, false);
    }
}
