/*
 * Decides what happens to a new update given the updates already waiting for its label: it may be
 * delayed, it may be removed, or it may replace the waiting ones. Concurrent updates are left
 * untouched; only sequential ones go through this logic. The execution strategy classifies each
 * update, and the waiting-task cache supplies the pending work for the label. The replacement
 * strategy chooses the actions, and the status updater and access point service apply them.
 */
package at.draverel.esl.server;

import at.draverel.esl.accesspoint.AccessPointService;
import at.draverel.esl.configuration.Config;
import at.draverel.esl.core.LabelId;
import at.draverel.esl.persistence.dataset.AccessPointInfoDataset;
import at.draverel.esl.update.Update;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import java.util.Collection;
import java.util.Map;

public class UpdateReplacementProcessor {

    private final UpdateExecutionStrategy updateExecutionStrategy;
    private final UpdateReplacementStrategy updateReplacementStrategy;
    private final WaitingTaskCache waitingTaskCache;
    private final UpdateStatusUpdater updateStatusUpdater;
    private final AccessPointInfoDataset accessPointInfoDataset;

    public UpdateReplacementProcessor(WaitingTaskCache waitingTaskCache, UpdateStatusUpdater updateStatusUpdater, AccessPointInfoDataset accessPointInfoDataset) {
        this.waitingTaskCache = waitingTaskCache;
        this.updateStatusUpdater = updateStatusUpdater;
        this.accessPointInfoDataset = accessPointInfoDataset;
        // The same execution strategy classifies both the new update and, in the filter below,
        // each waiting update.
        updateExecutionStrategy = new UpdateExecutionStrategy();
        updateReplacementStrategy = new UpdateReplacementStrategy();
    }

    /**
     * Returns nothing, so callers read the outcome from the update's own status. checkAssignment
     * decides whether waiting updates already assigned to an access point are aborted rather than
     * replaced directly.
     */
    public void proccessUpdate(Update update, boolean forceReplaceOfWaitingTasks, boolean checkAssignment) {
        UpdateExecutionStrategy.ExecutionAction executionAction = updateExecutionStrategy.getAction(update);
        LabelId labelId = update.getLabelId();

        if (executionAction.isSequential()) {
            if (!Config.isReplaceWaitingTasks() && !forceReplaceOfWaitingTasks) {
                // try to delay new update if other update is already waiting
                if (waitingTaskCache.hasWaitingTasks(labelId)) {
                    update.setDelayed();
                }

            } else {
                // consider all sequential updates for the same label
                Collection<Update> waitingUpdates = waitingTaskCache.getWaitingAndDelayedTasksForLabel(update.getLabelId());
                // Guava's filter returns a live view, so the predicate is applied whenever it is
                // read. Concurrent updates are excluded because they do not hold up this label.
                waitingUpdates = Collections2.filter(waitingUpdates, new Predicate<Update>() {
                    @Override
                    public boolean apply(Update input) {
                        return updateExecutionStrategy.getAction(input).isSequential();
                    }
                });

                // With no sequential update waiting, the new update keeps its status.
                if (waitingUpdates != null && waitingUpdates.size() > 0) {
                    Map<UpdateReplacementStrategy.ActionType, Collection<Update>> replacementActions = updateReplacementStrategy.getReplacementActions(waitingUpdates, update, forceReplaceOfWaitingTasks);

                    // Removal wins, so no waiting update is replaced and no delay is applied.
                    if (!replacementActions.get(UpdateReplacementStrategy.ActionType.REMOVE_NEW_UPDATE).isEmpty()) {
                        update.setRemoved();

                    } else {
                        if (!replacementActions.get(UpdateReplacementStrategy.ActionType.REPLACE_OLD_UPDATE).isEmpty()) {
                            for (Update waitingUpdate : replacementActions.get(UpdateReplacementStrategy.ActionType.REPLACE_OLD_UPDATE)) {
                                if (checkAssignment) {
                                    // An assigned update has already gone to an access point, so
                                    // its replacement is only requested and its task is queued for
                                    // aborting. The new update is delayed meanwhile.
                                    if (!waitingUpdate.isAssigned()) {
                                        updateStatusUpdater.replace(waitingUpdate);

                                    } else {
                                        updateStatusUpdater.requestReplace(waitingUpdate);
                                        update.setDelayed();
                                        AccessPointService accessPointService = accessPointInfoDataset.getService(waitingUpdate.getAccessPointId());
                                        if (accessPointService != null) {
                                            accessPointService.scheduleTaskForAborting(waitingUpdate.getTaskId());
                                        }

                                    }
                                } else {
                                    updateStatusUpdater.replace(waitingUpdate);
                                }
                            }
                        }

                        // This delay is the strategy's own decision, separate from the delay set
                        // for assigned replacements.
                        if (!replacementActions.get(UpdateReplacementStrategy.ActionType.DELAY_NEW_UPDATE).isEmpty()) {
                            update.setDelayed();
                        }
                    }
                }
            }
        }
    }
}
