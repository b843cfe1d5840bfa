/*
 * Static helpers that turn Commitable records into Id or Commit snapshots (id, transmission id,
 * commit state, message), count records by commit state, and rebuild records from a Dataset.
 * setTransmissionIds and applyCommits work as a pair: records are first numbered with transmission
 * ids, and the commit responses are later matched back to them by that number alone. Every method
 * iterates its input, so a null collection throws.
 */
package at.draverel.esl.persistence;

import at.draverel.esl.persistence.dataset.Dataset;
import at.draverel.esl.persistence.record.Commit;
import at.draverel.esl.persistence.record.CommitState;
import at.draverel.esl.persistence.record.Commitable;
import at.draverel.esl.persistence.record.Id;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class RecordUtils
{
    /**
     * Counts the entries whose commit state reports failed; an empty collection gives 0.
     */
    public static int getFailedCount(Collection<? extends Commitable> commits)
    {
        int failedCount = 0;
        for (Commitable commit : commits)
        {
            if (commit.getCommitState().isFailed())
            {
                failedCount++;
            }
        }
        return failedCount;
    }

    /**
     * Counts the entries whose commit state reports modified; an empty collection gives 0.
     */
    public static int getModifiedCount(Collection<? extends Commitable> commits)
    {
        int failedCount = 0;
        for (Commitable commit : commits)
        {
            if (commit.getCommitState().isModified())
            {
                failedCount++;
            }
        }
        return failedCount;
    }

    public static <T extends Commitable> Collection<Id> toIds(Collection<T> records)
    {
        Collection<Id> ids = new ArrayList<Id>(records.size());
        for (Commitable record : records)
        {
            ids.add(new Id(
                    record.getId(),
                    record.getTransmissionId(),
                    record.getCommitState(),
                    record.getCommitMessage()));
        }
        return ids;
    }
    public static <T extends Commitable> Collection<Commit> toCommits(Collection<T> records)
    {
        Collection<Commit> commits = new ArrayList<Commit>(records.size());
        for (Commitable record : records)
        {
            commits.add(new Commit(
                    record.getId(),
                    record.getTransmissionId(),
                    record.getCommitState(),
                    record.getCommitMessage()));
        }
        return commits;
    }
    /**
     * Each Id's record is loaded fresh by its numeric id. Only the transmission id and commit
     * state are copied back onto it, not the commit message.
     */
    public static <T extends Commitable> Collection<T> toRecords(Collection<Id> recordIds, Dataset<T> dataset) throws DatasetException
    {
        Collection<T> records = new ArrayList<T>(recordIds.size());
        for (Id id : recordIds)
        {
            T record = dataset.queryById(id.getId());
            // Ids with no matching record are skipped, so the result can be shorter than
            // recordIds.
            if (record != null)
            {
                record.setTransmissionId(id.getTransmissionId());
                record.setCommitState(id.getCommitState());
                records.add(record);
            }    
        }
        return records;
    }

    public static <T extends Commitable> Commit toCommit(T record)
    {
        return new Commit(
                record.getId(),
                record.getTransmissionId(),
                record.getCommitState(),
                record.getCommitMessage());
    }

    /**
     * Sets the transmission id for each record.
     *
     * @param records a not null collection.
     * @param <T> type of records
     */
    public static <T extends Commitable> void setTransmissionIds(Collection<T> records)
    {
        // Numbers start at 1 and follow iteration order, so three records get 1, 2 and 3. This
        // keeps the keys distinct for applyCommits.
        long transmissionId = 1L;
        for (T record : records)
        {
            record.setTransmissionId(transmissionId++);
        }
    }

    /**
     * Applies the data in the commits to records.
     *
     * @param commits a not null collection.
     * @param records a not null collection.
     * @param <T> type of records
     */
    public static <T extends Commitable> void applyCommits(Collection<Commit> commits, Collection<T> records)
    {
        // Keyed by transmission id. If two records share one, only the last put stays in the map,
        // and the earlier one is neither updated nor marked failed.
        Map<Long, T> recordMap = new HashMap<Long, T>();
        for (T record : records)
        {
            recordMap.put(record.getTransmissionId(), record);
        }
        for (Commit commit : commits)
        {
            // Removing the entry, rather than reading it, lets each record take at most one
            // commit. A second commit with the same transmission id, or one with an unknown id,
            // finds null and is ignored.
            T record = recordMap.remove(commit.getTransmissionId());
            if (record != null)
            {
                record.setId(commit.getId());
                record.setCommitState(commit.getCommitState());
                record.setCommitMessage(commit.getCommitMessage());
            }
        }
        // All remaining records have no commit response => mark them as failed
        for (T record : recordMap.values())
        {
            record.setCommitState(CommitState.FAILED);
            record.setCommitMessage("No commit status returned from server");
        }
    }

}
