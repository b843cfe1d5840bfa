/*
 * Reads and deletes LabelPageContent rows with HQL on the ORM transaction derived from the
 * caller's Transaction. It adds a cleanup sweep and lookups keyed by label and page to the
 * inherited dataset behaviour. Each method converts its Transaction with
 * ORMTransaction.fromTransaction first, so callers must pass one that this conversion accepts.
 */
package at.draverel.esl.persistence.dataset;

import at.draverel.esl.authentication.DatasetPermissions;
import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.Page;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.record.LabelPageContent;
import at.draverel.esl.persistence.transaction.ORMTransaction;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.authentication.Role;
import at.draverel.toolkit.log.ESLLogger;

import java.util.Map;

import org.hibernate.Query;

public class LabelPageContentDataset extends DefaultORMDataset<LabelPageContent> {

    static ESLLogger logger = ESLLogger.getLogger(LabelPageContentDataset.class);

    public LabelPageContentDataset(Map<Role, DatasetPermissions> datasetPermissions) throws InitializationException, DatasetException {
        super(LabelPageContent.class, datasetPermissions);
    }

    /**
     * Bulk HQL delete. A row is removed when no RegisteredLabel has its label, or when its
     * updateImage is null. The unqualified label inside the subquery refers to the outer row. The
     * row count is only logged, and no record listeners are notified here.
     */
    public void cleanupContent(Transaction<?> transaction) throws DatasetException {
        ORMTransaction<?> ormTransaction = ORMTransaction.fromTransaction(transaction);
        Query query = ormTransaction.createQuery("delete from LabelPageContent where not exists (from RegisteredLabel r where r.label = label) or updateImage is NULL");
        int deletedRows = ormTransaction.executeUpdate(query);
        logger.info("Deleted %d label page content rows", deletedRows);
    }

    public LabelPageContent queryByLabelAndPage(LabelId label, Page page, Transaction<?> transaction) throws DatasetException {
        ORMTransaction<?> ormTransaction = ORMTransaction.fromTransaction(transaction);
        // Several rows can exist for one label and page. Sorting by id descending and capping the
        // result at one row returns the row with the highest id. The page is matched by its index
        // and the label by its numeric id.
        Query query = ormTransaction.createQuery("select l from LabelPageContent l where l.page = :page and l.label = :label order by l.id DESC");
        query.setMaxResults(1);
        query.setInteger("page", page.getPageIndex());
        query.setLong("label", label.getId());
        return ormTransaction.querySingleRow(query, LabelPageContent.class);
    }

    public void deleteByLabelAndPage(LabelId label, Page page, Transaction<?> transaction) throws DatasetException {
        ORMTransaction<?> ormTransaction = ORMTransaction.fromTransaction(transaction);
        // Removes every row for the label and page pair, not only the newest one that the lookup
        // above returns. The deleted count is discarded.
        Query query = ormTransaction.createQuery("delete from LabelPageContent where page = :page and label = :label");
        query.setInteger("page", page.getPageIndex());
        query.setLong("label", label.getId());
        ormTransaction.executeUpdate(query);
    }
}
