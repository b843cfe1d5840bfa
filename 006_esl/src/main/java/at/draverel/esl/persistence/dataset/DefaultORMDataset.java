/*
 * Plain ORM dataset that adds no default filter and removes records physically on delete.
 * Subclasses such as DefaultInternalORMDataset narrow the filter by overriding
 * getDefaultWhereClause.
 */
package at.draverel.esl.persistence.dataset;

import at.draverel.esl.authentication.DatasetPermissions;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.record.Record;
import at.draverel.esl.persistence.transaction.ORMTransaction;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.authentication.Role;
import at.draverel.toolkit.authentication.UserId;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Default dataset for ORM entities.
 */
public class DefaultORMDataset<T extends Record> extends ORMDataset<T> {

    public DefaultORMDataset(Class<T> recordClass,
                                    Map<Role, DatasetPermissions> datasetPermissions) throws InitializationException, DatasetException {
        // An empty list means the dataset has no custom fields.
        this(recordClass, datasetPermissions, new ArrayList<String>(0));
    }

    public DefaultORMDataset(Class<T> recordClass,
                                    Map<Role, DatasetPermissions> datasetPermissions,
                                    List<String> customFields) throws InitializationException, DatasetException {
        super(recordClass, datasetPermissions, customFields);
    }

    /**
     * {@inheritDoc}
     *
     * @return <code>""</code>
     */
    @Override
    protected String getDefaultWhereClause() {
        // With an empty clause, default queries return every record of the type.
        return "";
    }

    @Override
    protected void doDelete(T record, UserId user, ORMTransaction<?> transaction) throws DatasetException {
        // The record's own delete hook runs first, then the notification while the record is still
        // in the transaction. Only then is the row removed with transaction.delete rather than
        // updated, so it is gone for good.
        record.onDelete(user);
        notifyRecordDelete(record, transaction);
        transaction.delete(record);
    }

}
