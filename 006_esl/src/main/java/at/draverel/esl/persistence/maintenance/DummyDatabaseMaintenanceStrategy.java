/*
 * Fulfils the maintenance strategy contract with methods that all return immediately. File-system
 * and size notifications are discarded, and cleanup neither touches the datasets nor uses the
 * transaction. Wherever this strategy is selected, no records are removed and no shutdown is
 * requested through it.
 */
package at.draverel.esl.persistence.maintenance;

import at.draverel.esl.custom.impl.Level1Implementation;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.BatteryReplacementRecordDataset;
import at.draverel.esl.persistence.dataset.LabelActivePageDataset;
import at.draverel.esl.persistence.dataset.LabelDetailDataset;
import at.draverel.esl.persistence.dataset.LabelEventDataset;
import at.draverel.esl.persistence.dataset.LabelInfoHistoryDataset;
import at.draverel.esl.persistence.dataset.LabelPageContentDataset;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.dataset.UpdateStatusDataset;
import at.draverel.toolkit.os.FileSystemInfo;

/**
 * Does not perform any activities
 */
public class DummyDatabaseMaintenanceStrategy implements DatabaseMaintenanceStrategy {
    @Override
    public void notifyFileSystemInfo(FileSystemInfo fileSystemInfo) {
        // No action
    }

    @Override
    public void notifyDatabaseStatistics(DatabaseSizeStatistics statistics) {
        // No action
    }

    /**
     * DatasetException appears only to match the interface; the empty body never throws it.
     */
    @Override
    public void cleanup(Level1Implementation level1, UpdateStatusDataset updateStatusDataset,
                        LabelInfoHistoryDataset labelInfoHistoryDataset,
                        LabelPageContentDataset labelPageContentDataset,
                        LabelActivePageDataset labelActivePageDataset,
                        BatteryReplacementRecordDataset batteryReplacementDataset,
                        LabelEventDataset labelEventDataset,
                        LabelDetailDataset labelDetailDataset,
                        Transaction<?> transaction) throws DatasetException {
        // No action
    }
}
