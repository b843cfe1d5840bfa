/*
 * Finds labels that support encryption but are not encrypted, scanning every record of the
 * LabelInfoDataset within the given transaction and returning a read-only list; no search key is
 * used.
 */
package at.draverel.esl.persistence.query;

import at.draverel.esl.core.SecurityStatus;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.LabelInfoDataset;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.record.LabelInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LabelsWithoutEncryptionQuery extends DefaultDatasetQuery<LabelInfo, Void> {

    public LabelsWithoutEncryptionQuery(LabelInfoDataset dataset) {
        super(dataset, "labelinfo/noencryption", Void.class);
    }

    @Override
    protected List<LabelInfo> getRecords(QueryRestriction<Void> queryRestriction, Transaction<?> transaction)
            throws DatasetException {

        List<LabelInfo> labelsWithoutEncryption = new ArrayList<>();
        for (LabelInfo labelInfo : dataset.queryAll(transaction)) {
            SecurityStatus securityStatus = labelInfo.getSecurityStatus();
            // Labels with no security status, or whose status reports no encryption support, are
            // excluded. Only labels that support encryption and are not encrypted match.
            if (securityStatus != null && securityStatus.isEncryptionSupported() && !securityStatus.isEncrypted()) {
                labelsWithoutEncryption.add(labelInfo);
            }
        }

        return Collections.unmodifiableList(labelsWithoutEncryption);
    }

}
