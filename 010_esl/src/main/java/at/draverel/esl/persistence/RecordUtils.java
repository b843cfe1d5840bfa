/*
 * Helpers that move commit information between Commitable records and the lightweight Id and
 * Commit value objects used to report outcomes. setTransmissionIds numbers a batch, and
 * applyCommits matches returned Commit entries back to records by that number. toRecords rebuilds
 * records from Id entries by querying a dataset. The count helpers tally records by commit state.
 */
package at.draverel.esl.persistence;

import at.draverel.esl.persistence.dataset.Dataset;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.record.Commit;
import at.draverel.esl.persistence.record.CommitState;
import at.draverel.esl.persistence.record.Commitable;
import at.draverel.esl.persistence.record.Id;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class RecordUtils {

    public RecordUtils() {
        super();
    }

    public static int getFailedCount(Collection<? extends Commitable> commits) {
        int failedCount = 0;
        for (Commitable commit : commits) {
            if (commit.getCommitState().isFailed()) {
                failedCount++;
            }
        }
        return failedCount;
    }

    public static int getModifiedCount(Collection<? extends Commitable> commits) {
        int failedCount = 0;
        for (Commitable commit : commits) {
            if (commit.getCommitState().isModified()) {
                failedCount++;
            }
        }
        return failedCount;
    }

    /**
     * One Id per record, in the collection's iteration order, carrying id, transmission id, state
     * and message.
     */
    public static <T extends Commitable> Collection<Id> toIds(Collection<T> records) {
        Collection<Id> ids = new ArrayList<Id>(records.size());
        for (Commitable record : records) {
            ids.add(new Id(record.getId(), record.getTransmissionId(), record.getCommitState(), record.getCommitMessage()));
        }
        return ids;
    }

    public static <T extends Commitable> Collection<Commit> toCommits(Collection<T> records) {
        Collection<Commit> commits = new ArrayList<Commit>(records.size());
        for (Commitable record : records) {
            commits.add(new Commit(record.getId(), record.getTransmissionId(), record.getCommitState(), record.getCommitMessage()));
        }
        return commits;
    }

    public static <T extends Commitable> Collection<T> toRecords(Collection<Id> recordIds, Dataset<T> dataset, Transaction<?> transaction) throws DatasetException {
        Collection<T> records = new ArrayList<T>(recordIds.size());
        for (Id id : recordIds) {
            // Ids whose query returns null are skipped, so the result can be shorter than the
            // input. Only the transmission id and commit state are copied onto fetched records,
            // not the message.
            T record = dataset.queryById(id.getId(), transaction);
            if (record != null) {
                record.setTransmissionId(id.getTransmissionId());
                record.setCommitState(id.getCommitState());
                records.add(record);
            }
        }
        return records;
    }

    public static <T extends Commitable> Commit toCommit(T record) {
        return new Commit(record.getId(), record.getTransmissionId(), record.getCommitState(), record.getCommitMessage());
    }

    public static <T extends Commitable> void setTransmissionIds(Collection<T> records) {
        // Numbering starts at 1 in iteration order, so three records get 1, 2 and 3.
        long transmissionId = 1;
        for (T record : records) {
            record.setTransmissionId(transmissionId++);
        }
    }

    public static <T extends Commitable> void applyCommits(Collection<Commit> commits, Collection<T> records) {
        Map<Long, T> recordMap = new HashMap<Long, T>();
        for (T record : records) {
            recordMap.put(record.getTransmissionId(), record);
        }

        for (Commit commit : commits) {
            // Removing rather than reading ensures each record is updated at most once and leaves
            // only unmatched records in the map. Commits whose transmission id matches no record
            // are ignored. Example: with records 1, 2 and 3 and commits for 1 and 3, record 2 is
            // left behind.
            T record = recordMap.remove(commit.getTransmissionId());
            if (record != null) {
                record.setId(commit.getId());
                record.setCommitState(commit.getCommitState());
                record.setCommitMessage(commit.getCommitMessage());
            }
        }

        // records the server did not report back on are treated as failed
        for (T record : recordMap.values()) {
            record.setCommitState(CommitState.FAILED);
            record.setCommitMessage("No commit status returned from server");
        }
    }
}
