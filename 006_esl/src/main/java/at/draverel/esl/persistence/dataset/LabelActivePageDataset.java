package at.draverel.esl.persistence.dataset;

import at.draverel.esl.authentication.DatasetPermissions;
import at.draverel.esl.core.LabelId;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.record.LabelActivePage;
import at.draverel.esl.persistence.transaction.ORMTransaction;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.authentication.Role;
import at.draverel.toolkit.log.ESLLogger;

import java.util.Map;

import org.hibernate.Query;

/**
 * {@link Dataset} for label active page records on the ESL.
 */
public class LabelActivePageDataset extends DefaultORMDataset<LabelActivePage> {

    static ESLLogger logger = ESLLogger.getLogger(LabelActivePageDataset.class);

    /**
     * Standard constructor.
     *
     * @param datasetPermissions dataset permissions
     * @throws InitializationException if loading fails
     * @throws DatasetException if loading fails
     */
    public LabelActivePageDataset(Map<Role, DatasetPermissions> datasetPermissions) throws InitializationException, DatasetException {
        super(LabelActivePage.class, datasetPermissions);
    }

    /**
     * Delete old label active page records where no more label exists.
     *
     * @param transaction used persistence transaction
     *
     * @throws DatasetException if the cleanup query fails
     */
    public void cleanupContent(Transaction<?> transaction) throws DatasetException {
        ORMTransaction<?> ormTransaction = ORMTransaction.fromTransaction(transaction);
        // Removes active page rows whose label has no RegisteredLabel row. It runs inside the
        // caller's transaction and returns no count.
        Query queryDelete = ormTransaction.createQuery("select l from LabelActivePage l where not exists (from RegisteredLabel r where r.label = l.label)");
        int cnt = ormTransaction.deleteFromQuery(queryDelete);
        logger.info("Deleted %d label active page rows", cnt);
    }

    /**
     * Query active page information for a given label
     *
     * @param label the ID of the label
     * @param transaction used persistence transaction
     * @return returns the active page information for a label if it is active at all
     * @throws DatasetException if query fails
     */
    public LabelActivePage queryByLabel(LabelId label, Transaction<?> transaction) throws DatasetException {

        ORMTransaction<?> ormTransaction = ORMTransaction.fromTransaction(transaction);
        // Expects at most one active page row per label.
        Query query = ormTransaction.createQuery("select l from LabelActivePage l where l.label = :label");
        // The label is bound by its numeric ID, not by the LabelId object.
        query.setLong("label", label.getId());
        return ormTransaction.querySingleRow(query, LabelActivePage.class);
    }

}
