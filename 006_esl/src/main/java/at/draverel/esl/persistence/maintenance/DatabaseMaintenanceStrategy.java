/*
 * Declares a pluggable policy for database maintenance. The two notify methods pass in the current
 * file-system information and database size statistics. cleanup receives the Level1
 * implementation, the record datasets and the caller's transaction, and any failure is reported as
 * a DatasetException.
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

public interface DatabaseMaintenanceStrategy {

    public void notifyFileSystemInfo(FileSystemInfo filesystemInfo);

    public void notifyDatabaseStatistics(DatabaseSizeStatistics statistics);

    /**
     * The work runs inside the transaction the caller passes in, so committing or rolling it back
     * is left to the caller.
     */
    public void cleanup(Level1Implementation level1Implementation,
                        UpdateStatusDataset updateStatusDataset, LabelInfoHistoryDataset labelInfoHistoryDataset, LabelPageContentDataset labelPageContentDataset,
                        LabelActivePageDataset labelActivePageDataset,
                        BatteryReplacementRecordDataset batteryReplacementRecordDataset,
                        LabelEventDataset labelEventDataset, LabelDetailDataset labelDetailDataset,
                        Transaction<?> transaction) throws
            DatasetException;
}
