/*
 * Collects, for one label, the newest content row of each page that carries an update image,
 * ordered by page. The QUERY fragment holds that selection and is prefixed with select for the
 * rows. The count query spells out the same subquery, so both agree on which rows qualify.
 */
package at.draverel.esl.persistence.query;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.ORMDataset;
import at.draverel.esl.persistence.record.LabelPageContent;
import at.draverel.esl.persistence.transaction.ORMTransaction;

import org.hibernate.Query;

public class LabelPageContentForLabelQuery extends ORMDatasetQuery<LabelPageContent, LabelId> {

    // latest content with an image for each page of the label
    private static final String QUERY = "from LabelPageContent l where l.id in " +
            "(select max(ll.id) from LabelPageContent ll where ll.label = :label and ll.updateImage != null group by ll.page)";


    public LabelPageContentForLabelQuery(ORMDataset<LabelPageContent> dataset) throws DatasetException {
        super(dataset, "labelpagecontent/label", LabelId.class);
    }

    @Override
    protected Query getQuery(ORMTransaction<?> transaction, QueryRestriction<LabelId> queryRestriction) throws DatasetException {
        LabelId labelId = queryRestriction.getSearchKey();
        // Example: page 1 has rows 3 and 7 with images and page 2 has row 5. The subquery yields 7
        // and 5, and the result lists row 5 or 7 by page order, page 1 first.
        return transaction.createQuery("select l " + QUERY + " order by l.page").setLong("label", labelId.getId());
    }

    @Override
    protected Query getCountQuery(ORMTransaction<?> transaction, QueryRestriction<LabelId> queryRestriction) throws DatasetException {
        LabelId labelId = queryRestriction.getSearchKey();
        // This subquery text must stay in step with QUERY, or the count would no longer match the
        // rows.
        return transaction.createQuery("select count(l) from LabelPageContent l where l.id in " +
                "(select max(ll.id) from LabelPageContent ll where ll.label = :label and ll.updateImage != null group by ll.page)"
        ).setLong("label", labelId.getId());
    }
}
