/*
 * Keeps per-label page bookkeeping in step with each update's outcome: which page is active, which
 * image each page holds, and which image the label last showed. Successful updates write or
 * overwrite these records; aborted and unsuccessful updates, and successful switch-back page
 * switches, delete them instead. All work runs in the caller's transaction.
 */
package at.draverel.esl.server;

import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.LabelActivePageDataset;
import at.draverel.esl.persistence.dataset.LabelInfoDataset;
import at.draverel.esl.persistence.dataset.LabelPageContentDataset;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.record.LabelActivePage;
import at.draverel.esl.persistence.record.LabelPageContent;
import at.draverel.esl.persistence.record.UpdateImage;
import at.draverel.esl.persistence.record.User;
import at.draverel.esl.tasks.TaskType;
import at.draverel.esl.update.Update;
import at.draverel.toolkit.authentication.UserId;
import at.draverel.toolkit.log.ESLLogger;

public class LabelPageContentStorage {

    static ESLLogger logger = ESLLogger.getLogger( LabelPageContentStorage.class );

    private final LabelInfoDataset labelInfoDataset;
    private final LabelPageContentDataset labelPageContentDataset;
    private final LabelActivePageDataset labelActivePageDataset;

    public LabelPageContentStorage( LabelInfoDataset labelInfoDataset, LabelPageContentDataset labelPageContentDataset, LabelActivePageDataset labelActivePageDataset ) {
        this.labelInfoDataset = labelInfoDataset;
        this.labelPageContentDataset = labelPageContentDataset;
        this.labelActivePageDataset = labelActivePageDataset;
    }

    /**
     * DatasetException is logged and not rethrown, so the caller's transaction continues; other
     * runtime exceptions still propagate.
     */
    public void updateFinished( Update update, Transaction<?> transaction ) {
        try {
            updateLabelPageContentAndLabelActivePage( update, transaction );
        } catch ( DatasetException exc ) {
            logger.logException( exc );
        }
    }

    private void updateLabelPageContentAndLabelActivePage( Update update, Transaction<?> transaction ) throws DatasetException {
        if ( update.isSuccessful() ) {
            // A switch-back page switch clears the active page record instead of recording the new
            // page.
            if ( isSwitchBackTask( update ) ) {
                resetPageContent( update, transaction );
            } else {
                updateLabelPageContent( update, transaction );
                updateLabelActivePage( update, transaction );
            }
            // update the image last shown on the label
            if ( update.hasImage() && update.getTaskType() == TaskType.IMAGE ) {
                labelInfoDataset.setLastShownImage( update.getLabelId(), update.getUpdateImage() );
            } else if ( update.getTaskType() == TaskType.SWITCH_PAGE ) {
                LabelPageContent record = labelPageContentDataset.queryByLabelAndPage( update.getLabelId(), update.getPage(), transaction );
                UpdateImage lastShownImage = record != null ? record.getUpdateImage() : null;
                labelInfoDataset.setLastShownImage( update.getLabelId(), lastShownImage );
            }
        } else if ( update.isAborted() ) {
            resetPageContent( update, transaction );
        } else if ( update.isUnsuccessful() ) {
            resetPageContent( update, transaction );
        }
    }

    /**
     * Only SWITCH_PAGE with a positive integer in the task data counts: "30" gives 30 > 0 and
     * returns true, while null, "0", "-5" or "abc" return false.
     */
    private boolean isSwitchBackTask( Update update ) {
        if ( update.getTaskType() == TaskType.SWITCH_PAGE ) {
            String data = update.getTaskRecord().getData();
            Integer duration = 0;
            try {
                if ( data != null ) {
                    duration = Integer.valueOf( data );
                }
            } catch ( NumberFormatException exc ) {
                // do nothing and return false
            }
            return duration > 0;
        }
        return false;
    }

    /**
     * For IMAGE and SWITCH_PAGE the label's active page record is deleted; for IMAGE or
     * PRELOAD_IMAGE carrying an image, the stored content of that page is deleted; an IMAGE update
     * with an image does both.
     */
    private void resetPageContent( Update update, Transaction<?> transaction ) throws DatasetException {
        if ( isUpdateRelevantForActivePage( update ) ) {
            // get label active page
            LabelActivePage labelActivePage = labelActivePageDataset.queryByLabel( update.getLabelId(), transaction );
            if ( labelActivePage != null ) {
                labelActivePageDataset.delete( labelActivePage, User.SYSTEM, transaction );
            }
        }
        if ( isUpdateRelevantForPageContent( update ) ) {
            labelPageContentDataset.deleteByLabelAndPage( update.getLabelId(), update.getPage(), transaction );
        }
    }

    private boolean isUpdateRelevantForActivePage( Update update ) {
        return update.getTaskType() == TaskType.IMAGE || update.getTaskType() == TaskType.SWITCH_PAGE;
    }

    private boolean isUpdateRelevantForPageContent( Update update ) {
        // PRELOAD_IMAGE stores page content but is excluded from the active page check above, so
        // preloading never changes which page is active.
        return update.hasImage() && ( update.getTaskType() == TaskType.IMAGE || update.getTaskType() == TaskType.PRELOAD_IMAGE );
    }

    private void updateLabelActivePage( Update update, Transaction<?> transaction ) throws DatasetException {
        if ( update.isSuccessful() && isUpdateRelevantForActivePage( update ) ) {
            LabelActivePage labelActivePage = labelActivePageDataset.queryByLabel( update.getLabelId(), transaction );
            if ( labelActivePage == null ) {
                labelActivePage = new LabelActivePage( update.getLabelId(), update.getPage() );
            }
            // The page index is set on new and existing records alike, so the stored index always
            // ends up equal to the update's page.
            labelActivePage.setPage( update.getPage().getPageIndex() );
            labelActivePageDataset.store( labelActivePage, UserId.SYSTEM, transaction );
        }
    }

    private void updateLabelPageContent( Update update, Transaction<?> transaction ) throws DatasetException {
        if ( update.isSuccessful() && isUpdateRelevantForPageContent( update ) ) {
            LabelPageContent labelPageContent = labelPageContentDataset.queryByLabelAndPage( update.getLabelId(), update.getPage(), transaction );
            if ( labelPageContent == null ) {
                labelPageContent = new LabelPageContent( update.getLabelId(), update.getPage(), update.getUpdateImage() );
            }
            // The image is written to new and existing records, so a repeated update to the same
            // label and page overwrites the earlier image rather than adding a record.
            labelPageContent.setUpdateImage( update.getUpdateImage() );
            labelPageContentDataset.store( labelPageContent, User.SYSTEM, transaction );
        }
    }
}
