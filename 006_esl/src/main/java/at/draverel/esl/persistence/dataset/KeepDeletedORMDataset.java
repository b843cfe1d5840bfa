package at.draverel.esl.persistence.dataset;

import at.draverel.esl.authentication.DatasetPermissions;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.record.KeepDeletedRecord;
import at.draverel.esl.persistence.transaction.ORMTransaction;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.authentication.Role;
import at.draverel.toolkit.authentication.UserId;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Generic implementation of a dataset that does not delete records but just marks
 * them as deleted and still allows to access the records. By default, only records
 * with <code>deleted = false</code> are returned when querying records from this dataset.
 */
public class KeepDeletedORMDataset<T extends KeepDeletedRecord> extends ORMDataset<T> {

    public KeepDeletedORMDataset(Class<T> recordClass,
                                    Map<Role, DatasetPermissions> datasetPermissions) throws InitializationException, DatasetException {
        this(recordClass, datasetPermissions, new ArrayList<String>(0));
    }

    public KeepDeletedORMDataset(Class<T> recordClass,
                                    Map<Role, DatasetPermissions> datasetPermissions,
                                    List<String> customFields) throws InitializationException, DatasetException {
        super(recordClass, datasetPermissions, customFields);
    }

    @Override
    protected String getDefaultWhereClause() {
        // Only false matches, so a record with a null deleted flag is hidden from default queries.
        // The internal filter treats null the other way.
        return " where t.deleted = false";
    }

    @Override
    protected void doDelete(T record, UserId user, ORMTransaction<?> transaction) throws DatasetException {
        record.onDelete(user);
        notifyRecordDelete(record, transaction);
        // The row is kept and written back with whatever onDelete changed. It stays reachable by
        // queries that do not use the default where clause.
        transaction.update(record);
    }

}
