/*
 * Reads the GET_CONFIG detail rows of one label, under "labeldetail/config/label" with a LabelId
 * key. Rows whose value is null are excluded. The list and the count share one HQL text, so they
 * match the same rows.
 */
package at.draverel.esl.persistence.query;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.ORMDataset;
import at.draverel.esl.persistence.record.LabelDetail;
import at.draverel.esl.persistence.transaction.ORMTransaction;
import at.draverel.esl.type.LabelDetailType;

import org.hibernate.Query;

public class ConfigsForLabelQuery extends ORMDatasetQuery<LabelDetail, LabelId> {
    /**
     * The enum constant's name is written into the HQL as a quoted literal, so only rows whose
     * type column holds that exact name match. The label is bound as a parameter.
     */
    private static final String QUERY = "from LabelDetail d where d.label = :label and d.type = '" + LabelDetailType.GET_CONFIG.name() + "' and d.value is not null";

    public ConfigsForLabelQuery(final ORMDataset<LabelDetail> queryDataset) throws DatasetException {
        super(queryDataset, "labeldetail/config/label", LabelId.class);
    }

    @Override
    protected Query getQuery(ORMTransaction<?> transaction, QueryRestriction<LabelId> queryRestriction) throws DatasetException {
        LabelId labelId = queryRestriction.getSearchKey();
        // The label is matched by its numeric id, with rows in ascending id order.
        return transaction.createQuery("select d "+ QUERY + " order by d.id").setLong("label", labelId.getId());
    }

    @Override
    protected Query getCountQuery(ORMTransaction<?> transaction, QueryRestriction<LabelId> queryRestriction) throws DatasetException {
        LabelId labelId = queryRestriction.getSearchKey();
        // The count binds the same label id the same way, over the identical text.
        return transaction.createQuery("select count(d) "+ QUERY).setLong("label", labelId.getId());
    }
}
