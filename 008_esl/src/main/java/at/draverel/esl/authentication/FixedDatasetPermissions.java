/*
 * Keeps four flags set once by the constructor and returns them from the DatasetPermissions
 * getters. The class and its constructor are package-private, so only classes in this package can
 * subclass it.
 */
package at.draverel.esl.authentication;

/**
 * A permission set that never changes; the named sets below are its only instances.
 */
abstract class FixedDatasetPermissions implements DatasetPermissions {

    /**
     * The flags are final, so a shared INSTANCE of a subclass cannot change.
     */
    private final boolean query;
    private final boolean insert;
    private final boolean update;
    private final boolean delete;

    FixedDatasetPermissions(boolean query, boolean insert, boolean update, boolean delete) {
        this.query = query;
        this.insert = insert;
        this.update = update;
        this.delete = delete;
    }

    @Override
    public boolean hasQueryPermission() {
        return query;
    }

    @Override
    public boolean hasInsertPermission() {
        return insert;
    }

    @Override
    public boolean hasUpdatePermission() {
        return update;
    }

    @Override
    public boolean hasDeletePermission() {
        return delete;
    }
}
