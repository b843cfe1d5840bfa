/*
 * Fetches label page content rows by their id through HQL on the ORM transaction. A companion
 * count query uses the same id filter.
 */
package at.draverel.esl.persistence.query;

import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.ORMDataset;
import at.draverel.esl.persistence.record.LabelPageContent;
import at.draverel.esl.persistence.transaction.ORMTransaction;

import org.hibernate.Query;

public class LabelPageContentQuery extends ORMDatasetQuery<LabelPageContent, Long> {

    private static final String QUERY = "from LabelPageContent l where l.id = :id";

    public LabelPageContentQuery(ORMDataset<LabelPageContent> dataset) throws DatasetException {
        super(dataset, "labelpagecontent/id", Long.class);
    }

    @Override
    protected Query getQuery(ORMTransaction<?> transaction, QueryRestriction<Long> queryRestriction) throws DatasetException {
        Long id = queryRestriction.getSearchKey();
        // Builds the row query from the QUERY fragment and sorts it by page. The Long key is
        // unboxed for setLong, so it must not be null.
        return transaction.createQuery("select l " + QUERY + " order by l.page").setLong("id", id);
    }

    @Override
    protected Query getCountQuery(ORMTransaction<?> transaction, QueryRestriction<Long> queryRestriction) throws DatasetException {
        Long id = queryRestriction.getSearchKey();
        // Counts with the same id condition as QUERY, so the total and the rows agree.
        return transaction.createQuery("select count(l) from LabelPageContent l where l.id = :id")
                .setLong("id", id);
    }
}
