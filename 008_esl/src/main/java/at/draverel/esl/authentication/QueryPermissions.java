/*
 * One shared INSTANCE whose only true flag is query, set through the private constructor.
 */
package at.draverel.esl.authentication;

/**
 * Query only.
 */
public final class QueryPermissions extends FixedDatasetPermissions {

    public static final QueryPermissions INSTANCE = new QueryPermissions();

    private QueryPermissions() {
        super(true, false, false, false);
    }
}
