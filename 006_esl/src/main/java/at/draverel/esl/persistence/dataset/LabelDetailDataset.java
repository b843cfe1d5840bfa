package at.draverel.esl.persistence.dataset;

import at.draverel.esl.authentication.DatasetPermissions;
import at.draverel.esl.core.LabelId;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.record.LabelDetail;
import at.draverel.esl.persistence.transaction.ORMTransaction;
import at.draverel.esl.type.LabelDetailType;
import at.draverel.esl.updatetask.CalculatedLabelValue;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.authentication.Role;
import at.draverel.toolkit.log.ESLLogger;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.hibernate.Query;
import org.joda.time.DateTime;

/**
 * {@link Dataset} for label detail records on the ESL.
 */
public class LabelDetailDataset extends DefaultORMDataset<LabelDetail> {

    static ESLLogger logger = ESLLogger.getLogger(LabelInfoHistoryDataset.class);

    /**
     * Standard constructor.
     *
     * @param datasetPermissions dataset permissions
     * @throws InitializationException if loading fails
     * @throws DatasetException if loading fails
     */
    public LabelDetailDataset(Map<Role, DatasetPermissions> datasetPermissions) throws InitializationException, DatasetException {
        super(LabelDetail.class, datasetPermissions);
    }

    /**
     * Delete old label detail records.
     *
     * @param daysToKeep number of days to keep label detail records (based on the creation time)
     * @param maxCleanupRecords max records to cleanup
     * @param transaction used persistence transaction
     *
     * @throws DatasetException if the cleanup query fails
     * @return number of cleaned up records
     */
    public int cleanupHistory(int daysToKeep, int maxCleanupRecords, Transaction<?> transaction) throws DatasetException {

        Calendar calendar = Calendar.getInstance();
        // The cutoff is the same clock time daysToKeep calendar days back, in the default time
        // zone. For example, 30 moves the cutoff back 30 days. A value of 0 deletes everything
        // created before now.
        calendar.add(Calendar.DATE, -daysToKeep);
        ORMTransaction<?> ormTransaction = ORMTransaction.fromTransaction(transaction);

        logger.info("Deleting label detail records with updateAt before %s", calendar.getTime());
        // The cap limits the select that picks the rows to delete, so clearing a large backlog
        // takes several calls.
        Query queryDelete = ormTransaction.createQuery("select d from LabelDetail d where d.createdAt < :cleanupTime");
        queryDelete.setTimestamp("cleanupTime", calendar.getTime());
        queryDelete.setMaxResults(maxCleanupRecords);
        int cnt = ormTransaction.deleteFromQuery(queryDelete);

        logger.info("Deleted %d label detail rows", cnt);
        return cnt;
    }

    /**
     * Delete the calculated battery classification of all labels, so the classification starts
     * anew from the next readings.
     *
     * @param transaction used persistence transaction
     * @return number of deleted records
     * @throws DatasetException if the query fails
     */
    public int resetCalculatedBatteryValues(Transaction<?> transaction) throws DatasetException {
        ORMTransaction<?> ormTransaction = ORMTransaction.fromTransaction(transaction);
        Query queryUpdate = ormTransaction.createQuery("delete from LabelDetail where type = :type and dataId = :dataId");
        queryUpdate.setParameter("type", LabelDetailType.CALCULATED_VALUE);
        queryUpdate.setParameter("dataId", CalculatedLabelValue.BATTERY_CLASSIFICATION.getCalculatedLabelValueId());
        return ormTransaction.executeUpdate(queryUpdate);
    }

    /**
     * Query the latest label detail record per detail type and data id.
     *
     * @param labelId the label ID for which the details should be returned
     * @param maxRecordAge only records created after this time are considered
     * @param transaction the transaction to use
     *
     * @return latest label detail records
     *
     * @throws DatasetException if querying fails
     */
    public List<LabelDetail> queryLabelDetailsForLabel(LabelId labelId, DateTime maxRecordAge, Transaction<?> transaction) throws DatasetException {
        ORMTransaction<?> ormTransaction = ORMTransaction.fromTransaction(transaction);

        // The highest ID per (type, dataId) among records newer than maxRecordAge is taken as the
        // latest. This relies on IDs growing in creation order. A label with only older records
        // returns an empty list.
        Query query = ormTransaction.createQuery("select d from LabelDetail d where d.label = :label and d.id in (select max(dd.id) from LabelDetail dd where dd.label = :label and dd.createdAt > :maxAge group by dd.type, dd.dataId)");
        query.setLong("label", labelId.getId());
        query.setTimestamp("maxAge", maxRecordAge.toDate());
        return ormTransaction.query(query, LabelDetail.class);
    }

    /**
     * Query the latest label detail record per detail type and data id.
     *
     * @param labelId the label ID for which the details should be returned
     * @param transaction the transaction to use
     *
     * @return latest label detail records
     *
     * @throws DatasetException if querying fails
     */
    public List<LabelDetail> queryLabelDetailsForLabel(LabelId labelId, Transaction<?> transaction) throws DatasetException {
        ORMTransaction<?> ormTransaction = ORMTransaction.fromTransaction(transaction);

        // Same selection as the overload above, without an age limit. Every (type, dataId) pair
        // ever recorded for the label yields one row.
        Query query = ormTransaction.createQuery("select d from LabelDetail d where d.label = :label and d.id in (select max(dd.id) from LabelDetail dd where dd.label = :label group by dd.type, dd.dataId)");
        query.setLong("label", labelId.getId());
        return ormTransaction.query(query, LabelDetail.class);
    }

    /**
     * Query the most recently updated detail record for a label.
     *
     * @param labelId the ID of a label for which the record should be queried
     * @param type label detail type
     * @param dataId detail data id
     * @param transaction used persistence transaction
     * @return the label detail record or <code>null</code> if none exists
     * @throws DatasetException if query fails
     */
    public LabelDetail queryByLabel(LabelId labelId, LabelDetailType type, int dataId, Transaction<?> transaction) throws DatasetException {

        ORMTransaction<?> ormTransaction = ORMTransaction.fromTransaction(transaction);
        Query query = ormTransaction.createQuery("select d from LabelDetail d where d.label = :label and d.type = :type and d.dataId = :dataId order by updatedAt desc");
        // setParameter is used here, not setLong as in the other queries, so the ID's Java type
        // decides the bound type.
        query.setParameter("label", labelId.getId());
        query.setParameter("type", type);
        query.setParameter("dataId", dataId);
        // Only the newest row by updatedAt is fetched. If several rows share the same updatedAt,
        // which one comes back is not defined.
        query.setMaxResults(1);

        List<LabelDetail> result = ormTransaction.query(query, LabelDetail.class);
        // A null result and an empty result both mean that no record exists.
        if (result == null || result.isEmpty()) {
            return null;
        }
        return result.get(0);
    }

}
