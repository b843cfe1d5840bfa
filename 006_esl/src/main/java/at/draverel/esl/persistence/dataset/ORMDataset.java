/*
 * Base for datasets backed by Hibernate. It builds a default listing and count HQL from the record
 * class name plus a where clause and an order clause that subclasses supply. Queries, inserts,
 * updates and deletes run on the ORMTransaction derived from the caller's Transaction. store runs
 * the registered validators, checks permissions, applies the record's onCreate or onUpdate hook,
 * saves, and marks each record's commit state. store and delete then notify modification
 * listeners. Subclasses provide the actual delete operation and the default where clause.
 */
package at.draverel.esl.persistence.dataset;

import at.draverel.esl.authentication.DatasetPermissions;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.query.DatasetQuery;
import at.draverel.esl.persistence.query.ORMDatasetQuery;
import at.draverel.esl.persistence.query.QueryRestriction;
import at.draverel.esl.persistence.query.QueryUrlRegistry;
import at.draverel.esl.persistence.record.AbstractDataset;
import at.draverel.esl.persistence.record.CommitState;
import at.draverel.esl.persistence.record.Record;
import at.draverel.esl.persistence.transaction.ORMTransaction;
import at.draverel.esl.persistence.transaction.ReadUncommittedORMTransaction;
import at.draverel.esl.persistence.validator.RecordValidator;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.authentication.Role;
import at.draverel.toolkit.authentication.UserId;
import at.draverel.toolkit.log.ESLLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.SessionFactory;

public abstract class ORMDataset<T extends Record> extends AbstractDataset<T> {

    static ESLLogger logger = ESLLogger.getLogger(ORMDataset.class);

    /**
     * The two clause methods are called each time this query runs, not in the constructor, so
     * subclass overrides of the where and order clauses take effect.
     */
    private final ORMDatasetQuery<T, Void> defaultQuery;
    /**
     * Validators run against each record in store, in registration order. A validator registered
     * twice runs twice, and one unregister call removes only one occurrence.
     */
    private final List<RecordValidator<T>> validators = new ArrayList<>();

    public ORMDataset(final Class<T> recordClass, final Map<Role, DatasetPermissions> datasetPermissions, List<String> customFields) throws InitializationException, DatasetException {
        super(recordClass, datasetPermissions, customFields);
        defaultQuery = new ORMDatasetQuery<T, Void>(this, QueryUrlRegistry.getDefaultQueryUrl(recordClass), Void.class) {

            @Override
            protected Query getQuery(ORMTransaction<?> transaction, QueryRestriction<Void> queryRestriction) throws DatasetException {
                // Produces HQL of the form "from <fully qualified class name> t" followed by the
                // where and order clauses. Subclass clauses must refer to the alias t.
                return transaction.createQuery("from " + getRecordClass().getName() + " t" + ORMDataset.this.getDefaultWhereClause() + ORMDataset.this.getDefaultOrderClause());
            }

            @Override
            protected Query getCountQuery(ORMTransaction<?> transaction, QueryRestriction<Void> queryRestriction) throws DatasetException {
                // Uses the same where clause as the listing but no order clause.
                return transaction.createQuery("select count(*) from " + getRecordClass().getName() + " t" + ORMDataset.this.getDefaultWhereClause());
            }
        };
    }

    public void registerRecordValidator(RecordValidator<T> validator) {
        validators.add(validator);
    }

    public void unregisterRecordValidator(RecordValidator<T> validator) {
        validators.remove(validator);
    }

    @Override
    public DatasetQuery<T, Void> getDefaultQuery() {
        return defaultQuery;
    }

    @Override
    public T queryById(long id, Transaction<?> transaction) throws DatasetException {
        final ORMTransaction<?> ormTransaction = ORMTransaction.fromTransaction(transaction);
        // Looks up by primary key with the alias t and ignores the default where clause. A record
        // filtered out of the default listing can still be fetched by id.
        final Query query = ormTransaction.createQuery("from " + getRecordClass().getName() + " t where t.id = :id").setLong("id", id);
        return ormTransaction.querySingleRow(query, getRecordClass());
    }

    @Override
    public List<T> queryAll(Transaction<?> transaction) throws DatasetException {
        return defaultQuery.getResult(QueryRestriction.newUnpagedQuery(), transaction).getRecords();
    }

    /**
     * Paging is delegated to the restriction built from page and recordsPerPage, which also
     * decides the numbering of the first page.
     */
    public List<T> queryPage(int page, int recordsPerPage, Transaction<?> transaction) throws DatasetException {
        return defaultQuery.getResult(QueryRestriction.newPagedQuery(page, recordsPerPage), transaction).getRecords();
    }

    public int getRecordCount(Transaction<?> transaction) throws DatasetException {
        final ORMTransaction<?> ormTransaction = ORMTransaction.fromTransaction(transaction);
        // Builds the same count HQL as the default query's count query and returns its count
        // directly.
        final Query query = ormTransaction.createQuery("select count(*) from " + getRecordClass().getName() + " t" + getDefaultWhereClause());
        return ormTransaction.queryCount(query);
    }

    /**
     * Failures are handled per record. Any exception from a validator, a permission check, an
     * insert or an update is caught, the record is marked FAILED with the exception message, and
     * the loop continues. Listeners receive the whole collection, failed records included,
     * whenever it is non-empty, so callers must read each record's commit state to learn the
     * outcome.
     */
    @Override
    public void store(Collection<T> records, UserId user, Transaction<?> transaction) throws DatasetException {
        final ORMTransaction<?> ormTransaction = ORMTransaction.fromTransaction(transaction);
        try {
            for (T record : records) {
                try {
                    for (RecordValidator<T> validator : validators) {
                        record.validate(validator);
                    }
                    if (record.isNewRecord()) {
                        // isNewRecord chooses between insert and update. The matching permission
                        // is checked per record, so one collection can mix inserts and updates.
                        checkInsertPermission(user.getRole());
                        doInsert(record, user, ormTransaction);
                        record.setCommitState(CommitState.INSERTED);
                    } else {
                        checkUpdatePermission(user.getRole());
                        doUpdate(record, user, ormTransaction);
                        record.setCommitState(CommitState.UPDATED);
                    }
                } catch (Exception exc) {
                    commitFail(record, exc);
                }
            }
        } catch (Exception exc) {
            throw new DatasetException(exc);
        }
        if (!records.isEmpty()) {
            this.notifyRecordsModified(records, transaction);
        }
    }

    /**
     * Unlike store, the delete permission is checked once before any record is touched. The first
     * failing record is marked FAILED and rethrown as DatasetException, so later records keep
     * their state and no listeners are notified.
     */
    @Override
    public void delete(Collection<T> records, UserId user, Transaction<?> transaction) throws DatasetException {
        final ORMTransaction<?> ormTransaction = ORMTransaction.fromTransaction(transaction);
        checkDeletePermission(user.getRole());
        try {
            for (T record : records) {
                try {
                    doDelete(record, user, ormTransaction);
                    record.setCommitState(CommitState.DELETED);
                } catch (Exception exc) {
                    commitFail(record, exc);
                    throw exc;
                }
            }

        } catch (Exception exc) {
            throw new DatasetException(exc);
        }
        this.notifyRecordsModified(records, transaction);
    }

    @Override
    public void refresh(T record, Transaction<?> transaction) throws DatasetException {
        // A null record is ignored instead of being passed to the session.
        if (record != null) {
            final ORMTransaction<?> ormTransaction = ORMTransaction.fromTransaction(transaction);
            ormTransaction.refresh(record);
        }
    }

    public void clear(Transaction<?> transaction) throws DatasetException {
        final ORMTransaction<?> ormTransaction = ORMTransaction.fromTransaction(transaction);
        ormTransaction.clear();
    }

    public void close() {
        // nothing to close
    }

    /**
     * Wraps the session factory's current session in a new ORMTransaction. A HibernateException
     * from this step surfaces as DatasetException.
     */
    public static Transaction<?> newTransactionFromSessionFactory(SessionFactory sessionFactory) throws DatasetException {
        try {
            return new ORMTransaction<>(sessionFactory.getCurrentSession());
        } catch (HibernateException exception) {
            throw new DatasetException(exception);
        }
    }

    /**
     * Same as the method above, but wraps the current session in a ReadUncommittedORMTransaction.
     */
    public static Transaction<?> newReadUncommittedTransactionFromSessionFactory(SessionFactory sessionFactory) throws DatasetException {
        try {
            return new ReadUncommittedORMTransaction<>(sessionFactory.getCurrentSession());
        } catch (HibernateException exception) {
            throw new DatasetException(exception);
        }

    }

    /**
     * onCreate and the insert notification both run before save, so listeners see the record after
     * onCreate but before it is saved. A failure in save is wrapped here, and store then marks the
     * record FAILED.
     */
    protected void doInsert(T record, UserId user, ORMTransaction<?> transaction) throws DatasetException {
        record.onCreate(user);
        notifyRecordInsert(record, transaction);
        try {
            transaction.save(record);
        } catch (Exception exc) {
            throw new DatasetException(exc);
        }
    }

    /**
     * Uses Hibernate saveOrUpdate, so a record not attached to the session is reattached or saved
     * rather than rejected.
     */
    protected void doUpdate(T record, UserId user, ORMTransaction<?> transaction) throws DatasetException {
        record.onUpdate(user);
        notifyRecordUpdate(record, transaction);
        try {
            transaction.saveOrUpdate(record);
        } catch (Exception exc) {
            throw new DatasetException(exc);
        }
    }

    protected abstract void doDelete(T record, UserId user, ORMTransaction<?> transaction) throws DatasetException;

    /**
     * Appended right after " t" in the listing and count HQL, so it must be empty or start with a
     * space, for example " where t.id > 0".
     */
    protected abstract String getDefaultWhereClause();

    protected String getDefaultOrderClause() {
        return " order by t.id";
    }

    /**
     * Logs the failure, with the stack trace only at debug level. The error is recorded on the
     * record itself instead of being thrown.
     */
    private void commitFail(T record, Exception exc) {
        logger.warn("Failed to update record of type %s with ID %s: %s", record.getClass().getSimpleName(), record.getId(), exc.getMessage());
        logger.logExceptionIfDebugEnabled(exc);
        record.setCommitState(CommitState.FAILED);
        record.setCommitMessage(exc.getMessage());
    }
}
