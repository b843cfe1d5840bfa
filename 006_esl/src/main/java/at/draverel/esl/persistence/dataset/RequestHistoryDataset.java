/*
 * Keeps recent request history records in memory, keyed and ordered by id, with no database behind
 * them. Each public data method is synchronized on the dataset. store evicts the lowest ids once
 * the configured history size is reached.
 */
package at.draverel.esl.persistence.dataset;

import at.draverel.esl.authentication.DatasetPermissions;
import at.draverel.esl.configuration.Config;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.record.AbstractDataset;
import at.draverel.esl.persistence.record.RequestHistoryRecord;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.authentication.Role;
import at.draverel.toolkit.authentication.UserId;
import at.draverel.toolkit.log.ESLLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class RequestHistoryDataset extends AbstractDataset<RequestHistoryRecord> {

    static ESLLogger logger = ESLLogger.getLogger(RequestHistoryDataset.class);

    /**
     * The TreeMap keeps ids in ascending order, so firstKey is the lowest id and queryAll lists
     * records in id order.
     */
    private final SortedMap<Long, RequestHistoryRecord> records = new TreeMap<>();

    public RequestHistoryDataset(final Map<Role, DatasetPermissions> datasetPermissions) throws DatasetException, InitializationException {
        super(RequestHistoryRecord.class, datasetPermissions);
    }

    @Override
    public synchronized RequestHistoryRecord queryById(long id, Transaction<?> transaction) throws DatasetException {
        return records.get(id);
    }

    @Override
    public synchronized List<RequestHistoryRecord> queryAll(Transaction<?> transaction) throws DatasetException {
        // Returns an unmodifiable copy, so later stores do not change a list that was already
        // handed out.
        return Collections.unmodifiableList(new ArrayList<>(records.values()));
    }

    public synchronized int getRecordCount(Transaction<?> transaction) {
        return records.size();
    }

    @Override
    public synchronized void store(Collection<RequestHistoryRecord> records, UserId user, Transaction<?> transaction) {
        for (RequestHistoryRecord record : records) {
            // The limit is read from Config for each record, so a changed size takes effect on the
            // next store. Example with limit 3 and ids 1, 2 and 3 held: storing id 4 evicts id 1
            // and leaves 2, 3 and 4.
            if (this.records.size() >= Config.getApiRequestHistorySize()) {
                reduceHistorySize();
            }
            this.records.put(record.getId(), record);
        }
    }

    /**
     * Not synchronized itself and called only from the synchronized store. It removes the lowest
     * ids until the size is below the limit, which leaves room for one put.
     */
    private void reduceHistorySize() {
        while (records.size() >= Config.getApiRequestHistorySize()) {
            records.remove(records.firstKey());
        }
    }

    @Override
    public synchronized void delete(Collection<RequestHistoryRecord> records, UserId user, Transaction<?> transaction) {
        for (RequestHistoryRecord record : records) {
            // An id that is not in the map is simply ignored by the map's remove.
            this.records.remove(record.getId());
        }
    }

    public void close() {

    }

}
