/*
 * Decides for each label update whether to send it, skip it, or replace it with a page switch. It
 * does this by comparing the hash of the new image with the stored content for the same label and
 * page. getSkipAction first derives the action from the data, then falls back to SEND when
 * configuration disallows that action. Any dataset or serialization error also yields SEND, so a
 * failed check never drops an update.
 */
package at.draverel.esl.server;

import at.draverel.esl.configuration.Config;
import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.Page;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.LabelActivePageDataset;
import at.draverel.esl.persistence.dataset.LabelPageContentDataset;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.record.LabelActivePage;
import at.draverel.esl.persistence.record.LabelPageContent;
import at.draverel.esl.tasks.TaskType;
import at.draverel.esl.update.Update;
import at.draverel.toolkit.image.ImageSerializer;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;

public class UpdateImageSkippingStrategy {

    static ESLLogger logger = ESLLogger.getLogger(UpdateImageSkippingStrategy.class);

    private final LabelPageContentDataset labelPageContentDataset;
    private final LabelActivePageDataset labelActivePageDataset;

    /**
     * SKIP means the label already holds this image. REPLACE_WITH_SWITCH_PAGE means it holds the
     * image on another page than the active one. SEND means the update goes out as is.
     */
    public enum SkipAction {
        SKIP, REPLACE_WITH_SWITCH_PAGE, SEND
    }

    public UpdateImageSkippingStrategy(LabelPageContentDataset labelPageContentDataset, LabelActivePageDataset labelActivePageDataset) {
        this.labelPageContentDataset = labelPageContentDataset;
        this.labelActivePageDataset = labelActivePageDataset;
    }

    public SkipAction getSkipAction(Update update, Transaction<?> transaction) {
        SkipAction skipAction = getSkipActionForUpdate(update, transaction);
        return getSkipActionForConfig(skipAction);
    }

    private SkipAction getSkipActionForConfig(SkipAction skipAction) {
        // && binds tighter than ||, so each action is checked only against its own configuration
        // flag.
        if (skipAction == SkipAction.SKIP && !Config.isAllowSkipTaskOnEqualImage()
                || skipAction == SkipAction.REPLACE_WITH_SWITCH_PAGE && !Config.isAllowToConvertImageTaskToSwitchPageTaskOnEqualImage()) {
            return SkipAction.SEND;
        }
        return skipAction;
    }

    private SkipAction getSkipActionForUpdate(Update update, Transaction<?> transaction) {
        try {
            // Only image and preload-image tasks carrying an image are compared; every other
            // update ends up as SEND.
            if (update.hasImage() && (update.getTaskType() == TaskType.IMAGE || update.getTaskType() == TaskType.PRELOAD_IMAGE)) {
                LabelId labelId = update.getLabelId();
                LabelPageContent labelPageContent = this.labelPageContentDataset.queryByLabelAndPage(labelId, update.getPage(), transaction);
                Page activePage = getActivePage(update.getLabelId(), transaction);
                // Both the new image and the stored image must exist; otherwise there is nothing
                // to compare and the result is SEND.
                if (labelPageContent != null && update.getUpdateImage() != null && update.getUpdateImage().getImage() != null
                        && labelPageContent.getUpdateImage() != null && labelPageContent.getUpdateImage().getImage() != null) {
                    // A stored hash is preferred; it is only computed from the image when missing.
                    // The same applies to the old image on the next line.
                    byte[] newImageHash = update.getUpdateImage().getHash() != null ? update.getUpdateImage().getHash() : ImageSerializer.calculateHash(update.getUpdateImage().getImage());
                    byte[] oldImageHash = labelPageContent.getUpdateImage().getHash() != null ? labelPageContent.getUpdateImage().getHash() : ImageSerializer.calculateHash(labelPageContent.getUpdateImage().getImage());
                    if (ImageSerializer.compareHashes(newImageHash, oldImageHash)) {
                        // Trace with equal hashes and an update for page 2: an IMAGE task while
                        // page 1 is active gives REPLACE_WITH_SWITCH_PAGE, and while page 2 is
                        // active gives SKIP. A PRELOAD_IMAGE task gives SKIP whatever page is
                        // active.
                        if (update.getTaskType() == TaskType.IMAGE && activePage != update.getPage()) {
                            return SkipAction.REPLACE_WITH_SWITCH_PAGE;
                        } else if (activePage == update.getPage() || update.getTaskType() == TaskType.PRELOAD_IMAGE) {
                            return SkipAction.SKIP;
                        }
                    }
                }
            }
        } catch (DatasetException exc) {
            logger.warn("Error during task skipping: %s", exc.getMessage());
            logger.logExceptionIfDebugEnabled(exc);
        } catch (SerializeException exc) {
            logger.warn("Error during task skipping: %s", exc.getMessage());
            logger.logExceptionIfDebugEnabled(exc);
        }
        return SkipAction.SEND;
    }

    private Page getActivePage(LabelId label, Transaction<?> transaction) throws DatasetException {
        LabelActivePage labelActivePage = this.labelActivePageDataset.queryByLabel(label, transaction);
        // A label without an active-page record yields Page.NO_PAGE instead of null.
        return labelActivePage != null ? labelActivePage.getActivePage() : Page.NO_PAGE;
    }

}
