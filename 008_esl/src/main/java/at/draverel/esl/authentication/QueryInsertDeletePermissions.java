/*
 * One shared INSTANCE. The arguments are query, insert, update and delete in that order, and only
 * update is false.
 */
package at.draverel.esl.authentication;

/**
 * Query, insert and delete, no update.
 */
public final class QueryInsertDeletePermissions extends FixedDatasetPermissions {

    public static final QueryInsertDeletePermissions INSTANCE = new QueryInsertDeletePermissions();

    private QueryInsertDeletePermissions() {
        super(true, true, false, true);
    }
}
