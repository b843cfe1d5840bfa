/*
 * Decides, for each update already waiting and one newly arriving update, whether the waiting one
 * is replaced, the new one delayed, the new one removed, or nothing is done, and groups the
 * waiting updates by that decision. The constructor fills a lookup table once, keyed by the
 * waiting update's kind, the new update's kind and how their pages relate; after that it is only
 * read. getReplacementActions walks the waiting updates and, for each, checks the global config
 * switch, then the caller's force flag, and only then the table. Before the lookup, task types are
 * reduced to the private UpdateType set and the two pages to a PageType.
 */
package at.draverel.esl.server;

import at.draverel.esl.configuration.Config;
import at.draverel.esl.core.Page;
import at.draverel.esl.tasks.TaskType;
import at.draverel.esl.update.Update;
import at.draverel.toolkit.log.ESLLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class UpdateReplacementStrategy {
    /**
     * Shared by all instances; logs each compared pair of updates and the chosen action at info
     * level.
     */
    static ESLLogger logger = ESLLogger.getLogger(UpdateReplacementStrategy.class);

    /**
     * Private mirror of the task types the table tells apart; every task type without its own
     * constant maps to UNKNOWN in getUpdateType.
     */
    private enum UpdateType {
        IMAGE,
        PRELOAD_IMAGE,
        SWITCH_PAGE,
        REFRESH_DISPLAY,
        QUERY_COUNTER,
        QUERY_SENSOR,
        GET_CONFIG,
        SET_CONFIG,
        RESET_COUNTER,
        RESET_ALL_COUNTERS,
        REBOOT,
        FORCE_CHANNEL_SCAN,
        PROGRAM_KEYS,
        FLASHING,
        UNREGISTER_LABEL,
        NDEF_MESSAGE,
        UNKNOWN
    }

    /**
     * Result of comparing the two updates' pages: NO_PAGE whenever either page is null, otherwise
     * SAME_PAGE or OTHER_PAGE by page index.
     */
    private enum PageType {
        SAME_PAGE,
        OTHER_PAGE,
        NO_PAGE
    }

    /**
     * Keys of the grouped map handed back to callers; NO_ACTION is also the fallback when the
     * table has no row for a combination.
     */
    public static enum ActionType {
        REPLACE_OLD_UPDATE,
        DELAY_NEW_UPDATE,
        REMOVE_NEW_UPDATE,
        NO_ACTION
    }

    /**
     * Lookup key of the table as a value triple; equals and hashCode cover all three fields, so a
     * freshly built key in getEntry finds the row stored by addEntry.
     */
    private static class ReplacementStrategyEntry {
        private final UpdateType waitingUpdateType;
        private final UpdateType newUpdateType;
        private final PageType pageType;

        public ReplacementStrategyEntry(UpdateType waitingUpdateType, UpdateType newUpdateType, PageType pageType) {
            this.waitingUpdateType = waitingUpdateType;
            this.newUpdateType = newUpdateType;
            this.pageType = pageType;
        }

        /**
         * Combines the three fields with the usual 31 multiplier; it calls hashCode on each field,
         * so none may be null, which holds because only enum constants are passed in.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + pageType.hashCode();
            result = prime * result + newUpdateType.hashCode();
            result = prime * result + waitingUpdateType.hashCode();
            return result;
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null) {
                return false;
            }
            // Exact class comparison rather than instanceof, so only another
            // ReplacementStrategyEntry can be equal.
            if (getClass() != object.getClass()) {
                return false;
            }
            ReplacementStrategyEntry other = (ReplacementStrategyEntry) object;
            // Enum constants are singletons, so reference comparison is enough for each field.
            if (pageType != other.pageType) {
                return false;
            }
            if (newUpdateType != other.newUpdateType) {
                return false;
            }
            if (waitingUpdateType != other.waitingUpdateType) {
                return false;
            }
            return true;
        }
    }

    /**
     * Decision table filled once by the constructor; any combination missing here yields
     * NO_ACTION.
     */
    private final Map<ReplacementStrategyEntry, ActionType> actionMap = new HashMap<ReplacementStrategyEntry, ActionType>();

    /**
     * Each row reads waiting type, new type, page relation, action. Pairs of image, preload and
     * switch updates have rows for SAME_PAGE and OTHER_PAGE. Rows involving refresh and the other
     * task kinds are keyed with NO_PAGE, which matches only when at least one of the two updates
     * has a null page. Example: a waiting IMAGE and a new IMAGE both for page 1 give
     * REPLACE_OLD_UPDATE, while the same pair on pages 1 and 2 gives DELAY_NEW_UPDATE.
     */
    public UpdateReplacementStrategy() {
        addEntry(UpdateType.IMAGE, UpdateType.IMAGE, PageType.SAME_PAGE,
                ActionType.REPLACE_OLD_UPDATE);
        addEntry(UpdateType.IMAGE, UpdateType.PRELOAD_IMAGE, PageType.SAME_PAGE,
                ActionType.DELAY_NEW_UPDATE);
        addEntry(UpdateType.IMAGE, UpdateType.SWITCH_PAGE, PageType.SAME_PAGE,
                ActionType.DELAY_NEW_UPDATE);
        addEntry(UpdateType.IMAGE, UpdateType.REFRESH_DISPLAY, PageType.NO_PAGE,
                ActionType.DELAY_NEW_UPDATE);
        addEntry(UpdateType.IMAGE, UpdateType.IMAGE, PageType.OTHER_PAGE,
                ActionType.DELAY_NEW_UPDATE);
        addEntry(UpdateType.IMAGE, UpdateType.PRELOAD_IMAGE, PageType.OTHER_PAGE,
                ActionType.NO_ACTION);
        addEntry(UpdateType.IMAGE, UpdateType.SWITCH_PAGE, PageType.OTHER_PAGE,
                ActionType.DELAY_NEW_UPDATE);
        addEntry(UpdateType.PRELOAD_IMAGE, UpdateType.IMAGE, PageType.SAME_PAGE,
                ActionType.REPLACE_OLD_UPDATE);
        addEntry(UpdateType.PRELOAD_IMAGE, UpdateType.PRELOAD_IMAGE, PageType.SAME_PAGE,
                ActionType.REPLACE_OLD_UPDATE);
        addEntry(UpdateType.PRELOAD_IMAGE, UpdateType.SWITCH_PAGE, PageType.SAME_PAGE,
                ActionType.DELAY_NEW_UPDATE);
        addEntry(UpdateType.PRELOAD_IMAGE, UpdateType.REFRESH_DISPLAY, PageType.NO_PAGE,
                ActionType.DELAY_NEW_UPDATE);
        addEntry(UpdateType.PRELOAD_IMAGE, UpdateType.IMAGE, PageType.OTHER_PAGE,
                ActionType.NO_ACTION);
        addEntry(UpdateType.PRELOAD_IMAGE, UpdateType.PRELOAD_IMAGE, PageType.OTHER_PAGE,
                ActionType.NO_ACTION);
        addEntry(UpdateType.PRELOAD_IMAGE, UpdateType.SWITCH_PAGE, PageType.OTHER_PAGE,
                ActionType.NO_ACTION);
        addEntry(UpdateType.SWITCH_PAGE, UpdateType.IMAGE, PageType.SAME_PAGE,
                ActionType.REPLACE_OLD_UPDATE);
        addEntry(UpdateType.SWITCH_PAGE, UpdateType.PRELOAD_IMAGE, PageType.SAME_PAGE,
                ActionType.DELAY_NEW_UPDATE);
        addEntry(UpdateType.SWITCH_PAGE, UpdateType.SWITCH_PAGE, PageType.SAME_PAGE,
                ActionType.REPLACE_OLD_UPDATE);
        addEntry(UpdateType.SWITCH_PAGE, UpdateType.REFRESH_DISPLAY, PageType.NO_PAGE,
                ActionType.DELAY_NEW_UPDATE);
        addEntry(UpdateType.SWITCH_PAGE, UpdateType.IMAGE, PageType.OTHER_PAGE,
                ActionType.REPLACE_OLD_UPDATE);
        addEntry(UpdateType.SWITCH_PAGE, UpdateType.PRELOAD_IMAGE, PageType.OTHER_PAGE,
                ActionType.NO_ACTION);
        addEntry(UpdateType.SWITCH_PAGE, UpdateType.SWITCH_PAGE, PageType.OTHER_PAGE,
                ActionType.REPLACE_OLD_UPDATE);
        addEntry(UpdateType.REFRESH_DISPLAY, UpdateType.IMAGE, PageType.NO_PAGE,
                ActionType.REPLACE_OLD_UPDATE);
        addEntry(UpdateType.REFRESH_DISPLAY, UpdateType.PRELOAD_IMAGE, PageType.NO_PAGE,
                ActionType.DELAY_NEW_UPDATE);
        addEntry(UpdateType.REFRESH_DISPLAY, UpdateType.SWITCH_PAGE, PageType.NO_PAGE,
                ActionType.REPLACE_OLD_UPDATE);
        addEntry(UpdateType.REFRESH_DISPLAY, UpdateType.REFRESH_DISPLAY, PageType.NO_PAGE,
                ActionType.DELAY_NEW_UPDATE);
        // Same-kind rows for other tasks: a repeated counter reset, config write or key
        // programming waits behind the earlier one. Reboot, flashing and NDEF messages replace the
        // waiting one, and a second channel scan gets NO_ACTION.
        addEntry(UpdateType.RESET_COUNTER, UpdateType.RESET_COUNTER, PageType.NO_PAGE,
                ActionType.DELAY_NEW_UPDATE);
        addEntry(UpdateType.RESET_ALL_COUNTERS, UpdateType.RESET_ALL_COUNTERS, PageType.NO_PAGE,
                ActionType.DELAY_NEW_UPDATE);
        addEntry(UpdateType.SET_CONFIG, UpdateType.SET_CONFIG, PageType.NO_PAGE,
                ActionType.DELAY_NEW_UPDATE);
        addEntry(UpdateType.REBOOT, UpdateType.REBOOT, PageType.NO_PAGE,
                ActionType.REPLACE_OLD_UPDATE);
        addEntry(UpdateType.FORCE_CHANNEL_SCAN, UpdateType.FORCE_CHANNEL_SCAN, PageType.NO_PAGE,
                ActionType.NO_ACTION);
        addEntry(UpdateType.PROGRAM_KEYS, UpdateType.PROGRAM_KEYS, PageType.NO_PAGE,
                ActionType.DELAY_NEW_UPDATE);
        addEntry(UpdateType.FLASHING, UpdateType.FLASHING, PageType.NO_PAGE,
                ActionType.REPLACE_OLD_UPDATE);
        // A new UNREGISTER_LABEL is delayed behind a waiting update of every kind except
        // UNREGISTER_LABEL itself, UNKNOWN included, provided one of the two pages is null.
        addEntry(UpdateType.IMAGE, UpdateType.UNREGISTER_LABEL, PageType.NO_PAGE,
                ActionType.DELAY_NEW_UPDATE);
        addEntry(UpdateType.PRELOAD_IMAGE, UpdateType.UNREGISTER_LABEL, PageType.NO_PAGE,
                ActionType.DELAY_NEW_UPDATE);
        addEntry(UpdateType.SWITCH_PAGE, UpdateType.UNREGISTER_LABEL, PageType.NO_PAGE,
                ActionType.DELAY_NEW_UPDATE);
        addEntry(UpdateType.REFRESH_DISPLAY, UpdateType.UNREGISTER_LABEL, PageType.NO_PAGE,
                ActionType.DELAY_NEW_UPDATE);
        addEntry(UpdateType.QUERY_COUNTER, UpdateType.UNREGISTER_LABEL, PageType.NO_PAGE,
                ActionType.DELAY_NEW_UPDATE);
        addEntry(UpdateType.QUERY_SENSOR, UpdateType.UNREGISTER_LABEL, PageType.NO_PAGE,
                ActionType.DELAY_NEW_UPDATE);
        addEntry(UpdateType.GET_CONFIG, UpdateType.UNREGISTER_LABEL, PageType.NO_PAGE,
                ActionType.DELAY_NEW_UPDATE);
        addEntry(UpdateType.SET_CONFIG, UpdateType.UNREGISTER_LABEL, PageType.NO_PAGE,
                ActionType.DELAY_NEW_UPDATE);
        addEntry(UpdateType.RESET_COUNTER, UpdateType.UNREGISTER_LABEL, PageType.NO_PAGE,
                ActionType.DELAY_NEW_UPDATE);
        addEntry(UpdateType.RESET_ALL_COUNTERS, UpdateType.UNREGISTER_LABEL, PageType.NO_PAGE,
                ActionType.DELAY_NEW_UPDATE);
        addEntry(UpdateType.REBOOT, UpdateType.UNREGISTER_LABEL, PageType.NO_PAGE,
                ActionType.DELAY_NEW_UPDATE);
        addEntry(UpdateType.FORCE_CHANNEL_SCAN, UpdateType.UNREGISTER_LABEL, PageType.NO_PAGE,
                ActionType.DELAY_NEW_UPDATE);
        addEntry(UpdateType.PROGRAM_KEYS, UpdateType.UNREGISTER_LABEL, PageType.NO_PAGE,
                ActionType.DELAY_NEW_UPDATE);
        addEntry(UpdateType.FLASHING, UpdateType.UNREGISTER_LABEL, PageType.NO_PAGE,
                ActionType.DELAY_NEW_UPDATE);
        addEntry(UpdateType.UNKNOWN, UpdateType.UNREGISTER_LABEL, PageType.NO_PAGE,
                ActionType.DELAY_NEW_UPDATE);
        addEntry(UpdateType.NDEF_MESSAGE, UpdateType.UNREGISTER_LABEL, PageType.NO_PAGE,
                ActionType.DELAY_NEW_UPDATE);
        addEntry(UpdateType.NDEF_MESSAGE, UpdateType.NDEF_MESSAGE, PageType.NO_PAGE,
                ActionType.REPLACE_OLD_UPDATE);
    }

    /**
     * Returns a map with all four ActionType keys, each holding the waiting updates that received
     * that action; an empty waitingUpdates gives four empty lists. newUpdate itself is never
     * placed in the map. Each waiting update is judged on its own against the same newUpdate and
     * flag.
     */
    public Map<ActionType, Collection<Update>> getReplacementActions(Collection<Update> waitingUpdates,
                                                                     Update newUpdate, boolean forceReplaceOfWaitingTasks) {
        Map<ActionType, Collection<Update>> actionMap = createMap();
        for (Update waitingUpdate : waitingUpdates) {
            ActionType actionType = getReplacementAction(waitingUpdate, newUpdate, forceReplaceOfWaitingTasks);
            // Never null, because createMap pre-creates a list for every ActionType.
            actionMap.get(actionType).add(waitingUpdate);
        }
        return actionMap;
    }

    private ActionType getReplacementAction(Update waitingUpdate, Update newUpdate, boolean forceReplaceOfWaitingTasks) {
        // The config switch is checked before the force flag, so with replacement disabled even a
        // forced call delays the new update behind each waiting one.
        if (!Config.isReplaceWaitingTasks()) {
            return ActionType.DELAY_NEW_UPDATE;
        }
        // Forcing skips the table entirely, so every waiting update is marked for replacement
        // regardless of type or page.
        if (forceReplaceOfWaitingTasks) {
            return ActionType.REPLACE_OLD_UPDATE;
        }
        return getReplacementAction(waitingUpdate, newUpdate);
    }

    private ActionType getReplacementAction(Update waitingUpdate, Update newUpdate) {
        logger.info("Waiting update = %s", waitingUpdate.getTaskId());
        logger.info("New update = %s", newUpdate.getTaskId());
        logger.info("Waiting update task type = %s", waitingUpdate.getTaskType());
        logger.info("New update task type = %s", newUpdate.getTaskType());

        // Example: a waiting SWITCH_PAGE for page 3 and a new IMAGE for page 5 give the key
        // SWITCH_PAGE, IMAGE, OTHER_PAGE, and the table yields REPLACE_OLD_UPDATE.
        UpdateType waitingUpdateType = getUpdateType(waitingUpdate.getTaskType());
        UpdateType newUpdateType = getUpdateType(newUpdate.getTaskType());
        PageType pageType = getPageType(waitingUpdate.getPage(), newUpdate.getPage());
        ActionType actionType = getEntry(waitingUpdateType, newUpdateType, pageType);
        // Combinations absent from the table, such as two QUERY_SENSOR updates or two IMAGE
        // updates where one has no page, fall back to NO_ACTION.
        if (actionType == null) {
            actionType = ActionType.NO_ACTION;
        }

        logger.info("Replacement action: %s", actionType.toString());
        return actionType;
    }

    /**
     * Builds a fresh map on each call with one empty ArrayList per ActionType value, so callers
     * can read any key without a null check.
     */
    private Map<ActionType, Collection<Update>> createMap() {
        Map<ActionType, Collection<Update>> updates = new HashMap<ActionType, Collection<Update>>();
        for (ActionType actionType : ActionType.values()) {
            updates.put(actionType, new ArrayList<Update>());
        }
        return updates;
    }

    private void addEntry(UpdateType waitingUpdateType, UpdateType newUpdateType, PageType pageType,
                          ActionType actionType) {
        // put overwrites, so if a triple is added twice the action from the last call is kept.
        actionMap.put(
                new ReplacementStrategyEntry(waitingUpdateType, newUpdateType, pageType), actionType
        );
    }

    private ActionType getEntry(UpdateType waitingUpdateType, UpdateType newUpdateType, PageType pageType) {
        // Builds a throwaway key and relies on ReplacementStrategyEntry value equality to find the
        // stored row.
        return actionMap.get(
                new ReplacementStrategyEntry(waitingUpdateType, newUpdateType, pageType)
        );
    }

    private UpdateType getUpdateType(TaskType taskType) {
        // Compares task types by identity; a null task type or one not listed here falls through
        // to UNKNOWN.
        if (taskType == TaskType.IMAGE) {
            return UpdateType.IMAGE;
        } else if (taskType == TaskType.PRELOAD_IMAGE) {
            return UpdateType.PRELOAD_IMAGE;
        } else if (taskType == TaskType.SWITCH_PAGE) {
            return UpdateType.SWITCH_PAGE;
        } else if (taskType == TaskType.REFRESH_DISPLAY) {
            return UpdateType.REFRESH_DISPLAY;
        } else if (taskType == TaskType.QUERY_COUNTER) {
            return UpdateType.QUERY_COUNTER;
        } else if (taskType == TaskType.RESET_COUNTER) {
            return UpdateType.RESET_COUNTER;
        } else if (taskType == TaskType.RESET_ALL_COUNTERS) {
            return UpdateType.RESET_ALL_COUNTERS;
        } else if (taskType == TaskType.QUERY_SENSOR) {
            return UpdateType.QUERY_SENSOR;
        } else if (taskType == TaskType.GET_CONFIG) {
            return UpdateType.GET_CONFIG;
        } else if (taskType == TaskType.SET_CONFIG) {
            return UpdateType.SET_CONFIG;
        } else if (taskType == TaskType.REBOOT) {
            return UpdateType.REBOOT;
        } else if (taskType == TaskType.FORCE_CHANNEL_SCAN) {
            return UpdateType.FORCE_CHANNEL_SCAN;
        } else if (taskType == TaskType.PROGRAM_KEYS) {
            return UpdateType.PROGRAM_KEYS;
        } else if (taskType == TaskType.FLASHING) {
            return UpdateType.FLASHING;
        } else if (taskType == TaskType.UNREGISTER_LABEL) {
            return UpdateType.UNREGISTER_LABEL;
        } else if (taskType == TaskType.NDEF_MESSAGE) {
            return UpdateType.NDEF_MESSAGE;
        }
        return UpdateType.UNKNOWN;
    }

    private PageType getPageType(Page waitingUpdatePage, Page newUpdatePage) {
        // A missing page on either side makes the pair page-independent, so only NO_PAGE rows of
        // the table can match.
        if ((waitingUpdatePage == null) || (newUpdatePage == null)) {
            return PageType.NO_PAGE;
        }
        // Only the page index is compared; no other page property takes part.
        if (waitingUpdatePage.getPageIndex() == newUpdatePage.getPageIndex()) {
            return PageType.SAME_PAGE;
        }
        return PageType.OTHER_PAGE;
    }
}
