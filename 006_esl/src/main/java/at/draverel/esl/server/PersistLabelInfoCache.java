package at.draverel.esl.server;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.LabelInfoHistoryDataset;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.record.LabelInfo;
import at.draverel.esl.persistence.record.LabelInfoHistoryRecord;
import at.draverel.toolkit.authentication.UserId;
import at.draverel.toolkit.log.ESLLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Cache to reduce the number of persist actions on labels
 */
public class PersistLabelInfoCache {
    static ESLLogger logger = ESLLogger.getLogger(PersistLabelInfoCache.class);

    private LabelInfoHistoryDataset labelInfoHistoryDataset;
    /**
     * Keyed by label id, so only the latest LabelInfo per label is kept; a later add replaces an
     * earlier one. All access synchronizes on this map.
     */
    private Map<LabelId, LabelInfo> labelInfosToPersist = new HashMap<LabelId, LabelInfo>();

    public PersistLabelInfoCache(LabelInfoHistoryDataset labelInfoHistoryDataset) {
        this.labelInfoHistoryDataset = labelInfoHistoryDataset;
    }

    /**
     * Add the {@link LabelInfo} to a persist cache.
     *
     * @param labelInfo
     */
    public void addToCache(LabelInfo labelInfo) {
        synchronized (labelInfosToPersist) {
            labelInfosToPersist.put(labelInfo.getLabelId(), labelInfo);
        }
    }

    /**
     * Clear the cache of all cached entries.
     */
    public void clearCache() {
        synchronized (labelInfosToPersist) {
            if (labelInfosToPersist.size() > 0) {
                labelInfosToPersist.clear();
            }
        }
    }

    /**
     * Persist all cached History {@link LabelInfo} entries within a {@link Transaction}. The used
     * {@link Transaction} must be managed by the calling class. The cache is cleared even if
     * an error occurred while trying to persist the labels.
     *
     * @param transaction Transaction within to save all cached new History entries
     */
    public void persistInfos(Transaction<?> transaction) throws Exception {
        List<LabelInfo> labelInfos = null;

        //Lock only when duplicating the cache and clearing it (as fast as possible)
        synchronized (labelInfosToPersist) {
            // Entries added while the copy is being persisted go into the emptied map and are
            // picked up by the next call. Entries that fail to persist are not put back.
            labelInfos = new ArrayList<LabelInfo>(labelInfosToPersist.values());
            // clearCache locks the same monitor again, which is allowed because Java monitors are
            // reentrant.
            clearCache();
        }

        logger.debug("Persisting %d label info records", labelInfos.size());
        Iterator<LabelInfo> iterator = labelInfos.iterator();
        try {
            while (iterator.hasNext()) {
                LabelInfo labelInfo = iterator.next();

                /* A failing entry is logged and skipped instead of rolling back the whole transaction */
                try {
                    labelInfoHistoryDataset.store(new LabelInfoHistoryRecord(labelInfo), UserId.SYSTEM, transaction);
                    iterator.remove();
                } catch (DatasetException exc) {
                    logger.logException(exc);
                    logger.warn("Could not persist label history entry: %s", exc.getMessage());
                    logger.logExceptionIfDebugEnabled(exc);
                }
            }
        } catch (Exception exc) {
            // Any exception other than a DatasetException rolls back the caller's transaction. The
            // copied entries are then lost, because the cache was already cleared.
            transaction.rollback();
            throw exc;
        }

    }

}
