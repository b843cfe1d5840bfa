/*
 * Decides which delayed updates of a label may start now. processUpdates first starts every
 * delayed update whose execution action is concurrent, then walks the sequential ones in
 * collection order, comparing each delayed update with all sequential updates before it through
 * UpdateReplacementStrategy. Earlier updates may be replaced or may hold the current one back; an
 * update that nothing holds back starts once its transmission delay has passed. startUpdate may
 * then skip the update or turn it into a page switch when its image matches an earlier one, with
 * all status changes going through UpdateStatusUpdater in the caller's transaction.
 */
package at.draverel.esl.server;

import at.draverel.esl.configuration.Config;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.LabelActivePageDataset;
import at.draverel.esl.persistence.dataset.LabelPageContentDataset;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.record.TaskRecord;
import at.draverel.esl.server.UpdateImageSkippingStrategy.SkipAction;
import at.draverel.esl.server.UpdateReplacementStrategy.ActionType;
import at.draverel.esl.tasks.TaskType;
import at.draverel.esl.update.Update;
import at.draverel.toolkit.log.ESLLogger;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public class DelayedTaskProcessing {
	
	static ESLLogger logger = ESLLogger.getLogger(DelayedTaskProcessing.class);
	
	private final UpdateStatusUpdater updateStatusUpdater;
	private final UpdateExecutionStrategy updateExecutionStrategy;
	private final UpdateReplacementStrategy updateReplacementStrategy;
    private final UpdateImageSkippingStrategy updateImageSkippingStrategy;

    public DelayedTaskProcessing(final UpdateStatusUpdater updateStatusUpdater,
                                 final LabelPageContentDataset labelPageContentDataset,
                                 final LabelActivePageDataset labelActivePageDataset) {
		this.updateStatusUpdater = updateStatusUpdater;
		this.updateExecutionStrategy = new UpdateExecutionStrategy();
		this.updateReplacementStrategy = new UpdateReplacementStrategy();
        // Only the skipping strategy needs datasets, to compare the new image with page content
        // and the active page.
        this.updateImageSkippingStrategy = new UpdateImageSkippingStrategy(labelPageContentDataset, labelActivePageDataset);
	}
	
	/**
	 * Process delayed updates of a label.
	 * 
	 * Delayed updates that may run concurrently are started right away. Each delayed sequential update
	 * may replace previous updates and is started once no previous update delays it and its
	 * transmission delay has passed.
	 * 
	 */
	public void processUpdates(final Collection<Update> waitingOrDelayedUpdates, final Transaction<?> transaction) throws DatasetException {
		startConcurrentDelayedUpdates(waitingOrDelayedUpdates, transaction);
		
		// Collections2.filter returns a live filtered view, so the predicate runs while iterating;
		// non-delayed sequential updates are included and count as predecessors without being
		// started.
		Collection<Update> sequentialUpdates = Collections2.filter(waitingOrDelayedUpdates, new Predicate<Update>() {
			@Override
			public boolean apply(Update update) {
				return updateExecutionStrategy.getAction(update).isSequential();
			}			
		});
		
		// Grows in iteration order with every sequential update, so each update is compared only
		// with the ones before it.
		List<Update> predecessorUpdates = new ArrayList<Update>();
		
		for (Update currentUpdate : sequentialUpdates) {

			// only check update if its status is delayed
			if (currentUpdate.isDelayed()) {
                logger.info("Testing delayed update %s (taskType=%s, page=%s)", currentUpdate.getTaskId(), currentUpdate.getTaskType(), currentUpdate.getPage());

				boolean replaceWaitingTasks = currentUpdate.isReplaceWaitingTasks();

				// The strategy sorts the earlier updates into four groups by action type; the
				// replace group and the delay group change what happens here, the other two are
				// only logged.
				Map<ActionType, Collection<Update>> replacementActions = updateReplacementStrategy.getReplacementActions(
						predecessorUpdates, currentUpdate, replaceWaitingTasks);
				
				Collection<Update> previousUpdatesToBeReplaced = replacementActions.get(ActionType.REPLACE_OLD_UPDATE);
				Collection<Update> previousUpdatesDelayingCurrentUpdate = replacementActions.get(ActionType.DELAY_NEW_UPDATE);
				Collection<Update> previousUpdatesRemovingCurrentUpdate = replacementActions.get(ActionType.REMOVE_NEW_UPDATE);
				Collection<Update> previousUpdatesWithoutRelationsToCurrentUpdate = replacementActions.get(ActionType.NO_ACTION);
				
				// replace previous updates
				for (Update updateToBeReplaced : previousUpdatesToBeReplaced) {
                    logger.info("Replacing previous update %s because of %s", updateToBeReplaced.getTaskId(), currentUpdate.getTaskId());
					// Replaced updates stay in predecessorUpdates, so they are still compared with
					// later updates in this pass.
					updateStatusUpdater.replace(updateToBeReplaced, transaction);
				}
				
				// log updates on which current update depends
                logger.info("%d previous updates delaying update %s", previousUpdatesDelayingCurrentUpdate.size(), currentUpdate.getTaskId());
                logger.info("%d previous updates removing update %s", previousUpdatesRemovingCurrentUpdate.size(), currentUpdate.getTaskId());
                logger.info("%d previous updates without relation to update %s", previousUpdatesWithoutRelationsToCurrentUpdate.size(), currentUpdate.getTaskId());
				
				// start current update if
				// - it is not delayed by a previous update
				if (previousUpdatesDelayingCurrentUpdate.isEmpty()) {
                    logger.info("Current update %s not delayed by other updates and is ready to be started", currentUpdate.getTaskId());

                    int transmissionDelay = currentUpdate.getTransmissionDelayInSeconds();
                    // Example: created at time t with a 30 s transmission delay gives t+30 s;
                    // before that moment the update is only logged and left delayed.
                    DateTime earliestStartTime = currentUpdate.getUpdateStatus().getCreatedAt().plusSeconds(transmissionDelay);

                    if (earliestStartTime.isBeforeNow())
                        startUpdate(currentUpdate, transaction);
                    else
                        logger.info("Task cannot be started yet because of transmission delay until %s", earliestStartTime);
                }
			}
			
			// Added even when not delayed, so waiting or running sequential updates still count as
			// predecessors for later ones.
			predecessorUpdates.add(currentUpdate);
		}
	}

	/**
	 * Processes every update on the given collection of updates that is allowed to be executed concurrently. 
	 * 
	 * Starts every update of updates that is delayed but allowed to be executed concurrently.
	 * 
	 */
	private void startConcurrentDelayedUpdates(final Collection<Update> delayedUpdates, final Transaction<?> transaction) throws DatasetException {
		Collection<Update> concurrentDelayedUpdates = Collections2.filter(delayedUpdates, new Predicate<Update>() {
			@Override
			public boolean apply(Update update) {
				// isDelayed is checked here, so concurrent updates that are already waiting or
				// running are not started again.
				return update.isDelayed() && updateExecutionStrategy.getAction(update).isConcurrent();
			}
		});
		
		for (Update update : concurrentDelayedUpdates) {
            logger.info("Concurrent update %s, set status to WAITING", update.getTaskId());
			updateStatusUpdater.start(update, transaction);
		}
	}

    private void startUpdate(final Update update, final Transaction<?> transaction) throws DatasetException {
        // The global setting forces the image comparison for every update; otherwise the update's
        // own flag decides.
        boolean skipOnEqualImage = Config.isForceSkipOnEqualImage() || update.isSkipOnEqualImage();

        if (skipOnEqualImage) {
            SkipAction skipAction = updateImageSkippingStrategy.getSkipAction(update, transaction);

            if (skipAction == SkipAction.SKIP) {
                logger.info("Skipping update %s (image equals last successful transmitted image)", update.getTaskId());
                updateStatusUpdater.skip(update, transaction);
            } else if (skipAction == SkipAction.REPLACE_WITH_SWITCH_PAGE) {
                logger.info("Change task type of update %s to SWITCH_PAGE (image equals last successful preloaded image)", update.getTaskId());
                TaskRecord taskRecord = update.getTaskRecord();
                // The task becomes a page switch and its image is dropped, since the image was
                // already preloaded; it is then started like any other update.
                taskRecord.setTaskType(TaskType.SWITCH_PAGE);
                taskRecord.setUpdateImage(null);
                updateStatusUpdater.start(update, transaction);
            } else if (skipAction == SkipAction.SEND) {
                updateStatusUpdater.start(update, transaction);
            }
        } else {
            updateStatusUpdater.start(update, transaction);
        }
    }
}
