/*
 * Persists a transaction that groups update tasks: a title, a declared task count, an optional
 * external ID and an internal flag. Tasks point at it through their ESL_TRANSACTION_ID column,
 * which this side also reads as a lazily loaded task list. Its access rights are the ones defined
 * for update status rows.
 */
package at.draverel.esl.persistence.record;

import at.draverel.esl.authentication.DatasetPermissions;
import at.draverel.esl.persistence.annotation.Displayable;
import at.draverel.esl.persistence.annotation.Serialize;
import at.draverel.esl.type.TaskTransaction;
import at.draverel.esl.type.Transaction;
import at.draverel.toolkit.authentication.Role;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = Tables.TRANSACTION)
public class TransactionRecord extends Record implements Transaction, TaskTransaction
{
    public static final String TITLE = "TITLE";
    public static final String TASK_COUNT = "TASK_COUNT";
    public static final String EXTERNAL_ID = "EXTERNAL_ID";
    public static final String INTERNAL = "INTERNAL";

    /**
     * Reuses UpdateStatus's rule set, so changing those permissions changes these too.
     */
    public static Map<Role, DatasetPermissions> getDatasetPermissions()
    {
        return UpdateStatus.getDatasetPermissions();
    }

    private String title;
    private Integer taskCount;
    private Long externalId;
    private List<TaskRecord> taskRecords = new ArrayList<>(0);
    /**
     * Set for transactions the server creates itself (refresh, ping ...); their tasks are hidden
     * from the default queries and cleaned up as archive rows.
     */
    private Boolean internal = false;

    public TransactionRecord()
    {

    }

    /**
     * The task count is stored as given, and nothing here checks it against the task list;
     * internal stays false.
     */
    public TransactionRecord(final String tite, final Integer taskCount, final Long externalId)
    {
        this.title = tite;
        this.taskCount = taskCount;
        this.externalId = externalId;
    }

    /**
     * Also sets the internal flag, for the server's own transactions described on the field.
     */
    public TransactionRecord(final String tite, final Integer taskCount, final Long externalId, final boolean internal)
    {
        this(tite, taskCount, externalId);
        this.internal = internal;
    }

    /**
     * Title of transaction.
     */
    @Column(name = TITLE, nullable = true)
    @Displayable(name = "Title", order = 1, width = 4)
    @Serialize
    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    /**
     * Number of tasks in the transaction.
     */
    @Column(name = TASK_COUNT, nullable = true)
    @Displayable(name = "Tasks", order = 2, width = 1)
    @Serialize
    public Integer getTaskCount()
    {
        return taskCount;
    }

    public void setTaskCount(Integer taskCount)
    {
        this.taskCount = taskCount;
    }

    /**
     * External ID of the transaction.
     */
    @Column(name = EXTERNAL_ID, nullable = true)
    @Displayable(name = "External ID", order = 3, width = 1)
    @Serialize
    public Long getExternalId()
    {
        return externalId;
    }

    public void setExternalId(Long externalId)
    {
        this.externalId = externalId;
    }

    /**
     * Reads the tasks through the same foreign-key column that TaskRecord writes; only refresh
     * cascades, so tasks are saved separately.
     */
    @OneToMany(cascade = CascadeType.REFRESH, fetch = FetchType.LAZY)
    @JoinColumn(name = TaskRecord.TRANSACTION_ID)
    public List<TaskRecord> getTaskRecords()
    {
        return taskRecords;
    }

    public void setTaskRecords(List<TaskRecord> taskRecords)
    {
        this.taskRecords = taskRecords;
    }

    /**
     * Raw column value, which can be null because the column is nullable; isInternal gives the
     * null-safe answer.
     */
    @Column(name = INTERNAL, nullable = true)
    public Boolean getInternal()
    {
        return internal;
    }

    public void setInternal(Boolean internal)
    {
        this.internal = internal;
    }

    /**
     * Treats a null flag as false, so rows with an empty INTERNAL column count as not internal.
     */
    @Override
    @Transient
    public boolean isInternal()
    {
        return internal != null && internal;
    }
}
