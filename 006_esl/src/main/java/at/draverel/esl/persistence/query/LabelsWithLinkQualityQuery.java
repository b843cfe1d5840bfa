/*
 * Selects labels whose sync quality level equals the given link quality by scanning all dataset
 * records in the caller's transaction and returning a read-only list.
 */
package at.draverel.esl.persistence.query;

import at.draverel.esl.core.LinkQuality;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.Dataset;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.record.LabelInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LabelsWithLinkQualityQuery extends DefaultDatasetQuery<LabelInfo, LinkQuality> {

    public LabelsWithLinkQualityQuery(Dataset<LabelInfo> dataset) {
        super(dataset, "labelinfo/syncquality", LinkQuality.class);
    }

    @Override
    protected List<LabelInfo> getRecords(QueryRestriction<LinkQuality> queryRestriction, Transaction<?> transaction) throws DatasetException {
        LinkQuality status = queryRestriction.getSearchKey();

        List<LabelInfo> labelsWithStatus = new ArrayList<>();
        for (final LabelInfo labelInfo : dataset.queryAll(transaction)) {
            // Labels without sync quality data never match, even when the key is null. Otherwise
            // the level is compared with ==, so only the identical key value matches.
            if (labelInfo.getSyncQuality() != null && labelInfo.getSyncQuality().getSyncQualityLevel() == status) {
                labelsWithStatus.add(labelInfo);
            }
        }
        return Collections.unmodifiableList(labelsWithStatus);
    }

}
