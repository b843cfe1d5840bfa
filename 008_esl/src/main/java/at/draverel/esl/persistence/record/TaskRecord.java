/*
 * Persists one update task for a label, built from an in-memory Task together with the transaction
 * it belongs to. The public constructors funnel into a private one that copies the task's label,
 * priority, page, payload, image and retry settings, then set the task type from the concrete task
 * kind. Each row refers to its transaction, loaded eagerly, and to an optional update image, and
 * owns a lazily loaded list of update status rows keyed by the task's ID column. Derived getters
 * expose the label as a LabelId or its string form and the transaction's ID for serialization.
 */
package at.draverel.esl.persistence.record;

import at.draverel.esl.authentication.DatasetPermissions;
import at.draverel.esl.authentication.FullPermissions;
import at.draverel.esl.authentication.NoPermissions;
import at.draverel.esl.authentication.QueryDeletePermissions;
import at.draverel.esl.authentication.QueryPermissions;
import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.Page;
import at.draverel.esl.persistence.annotation.Displayable;
import at.draverel.esl.persistence.annotation.Serialize;
import at.draverel.esl.persistence.annotation.UserType;
import at.draverel.esl.tasks.BinaryImageTask;
import at.draverel.esl.tasks.ErrorTask;
import at.draverel.esl.tasks.ExecutableTask;
import at.draverel.esl.tasks.Task;
import at.draverel.esl.tasks.TaskType;
import at.draverel.esl.updatetask.TaskPriority;
import at.draverel.toolkit.authentication.Role;
import at.draverel.toolkit.xml.SerializeException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.Index;
import org.hibernate.annotations.Type;
import org.joda.time.DateTime;

@Entity
@Table(name = Tables.TASK)
public class TaskRecord extends Record implements LabelIdRecord
{
    public static final String LABEL_SERIAL = "LABEL_SERIAL";
    public static final String TASK_TYPE = "TASK_TYPE";
    public static final String PRIORITY = "PRIORITY";
    public static final String EXTERNAL_ID = "EXTERNAL_ID";
    public static final String PAGE = "PAGE";
    public static final String DATA = "DATA";
    public static final String TRANSACTION_ID = "ESL_TRANSACTION_ID";
    public static final String UPDATE_IMAGE_ID = "ESL_UPDATE_IMAGE_ID";
    public static final String INTERNAL = "INTERNAL";
    public static final String CORRELATION_ID = "CORRELATION_ID";
    public static final String RETRY_VALID_UNTIL = "RETRY_VALID_UNTIL";
    public static final String REPLACE_WAITING_TASKS = "REPLACE_WAITING_TASKS";
    public static final String SKIP_ON_EQUAL_IMAGE = "SKIP_ON_EQUAL_IMAGE";

    /**
     * Builds a new map on each call: SYSTEM may do everything, ADMIN may query and delete, USER
     * and READONLY may only query, and NONE gets nothing; callers may change the returned map
     * freely.
     */
    public static Map<Role, DatasetPermissions> getDatasetPermissions()
    {
        final Map<Role, DatasetPermissions> datasetPermissions = new HashMap<Role, DatasetPermissions>();
        datasetPermissions.put(Role.SYSTEM, FullPermissions.INSTANCE);
        datasetPermissions.put(Role.ADMIN, QueryDeletePermissions.INSTANCE);
        datasetPermissions.put(Role.USER, QueryPermissions.INSTANCE);
        datasetPermissions.put(Role.READONLY, QueryPermissions.INSTANCE);
        datasetPermissions.put(Role.NONE, NoPermissions.INSTANCE);

        return datasetPermissions;
    }

    private Long label;
    private TaskType taskType;
    private TaskPriority priority;
    private Long externalId;
    private Integer page;
    private TransactionRecord transaction;
    private String data;
    /**
     * The three Boolean flags start as false, but their columns are nullable, so rows loaded from
     * the database can hold null; check for null before unboxing.
     */
    private Boolean internal = false;
    private UpdateImage updateImage;
    private String correlationId;
    private DateTime retryValidUntil;
    private Boolean replaceWaitingTasks = false;
    private Boolean skipOnEqualImage = false;
    /**
     * Starts empty rather than null so a new record can be iterated before any status is loaded.
     */
    private List<UpdateStatus> updateStatusList = new ArrayList<>(0);

    public TaskRecord()
    {}

    /**
     * The cast to Task makes overload resolution pick the private constructor instead of this one;
     * the task type is then taken from the executable task.
     */
    public  TaskRecord(TransactionRecord transaction, final ExecutableTask task, final int retries) throws SerializeException
    {
        this(transaction, (Task) task, retries);
        this.taskType = task.getTaskType();
    }

    /**
     * Passes 0 as the retries count, then takes the type from the error task.
     */
    public TaskRecord(TransactionRecord transaction, final ErrorTask task) throws SerializeException
    {
        this(transaction, task, 0);
        this.taskType = task.getTaskType();
    }

    private TaskRecord(TransactionRecord transaction, final Task task, final int retries) throws SerializeException
    {
        this.transaction = transaction;
        // The task must carry a label ID, since its numeric serial is copied here and the column
        // is non-null.
        this.label = task.getLabelId().getId();
        this.priority = task.getPriority();
        this.externalId = task.getExternalId();
        // Only the page index is stored; a task without a page leaves the column null.
        this.page = (task.getPage() != null) ? task.getPage().getPageIndex() : null;
        this.data = task.getData();
        // Tasks of a transaction the server created itself are internal too.
        this.internal = (transaction != null) ? transaction.getInternal() : Boolean.FALSE;
        // Each record wraps the task's image in a new UpdateImage, which is saved along with the
        // task through the cascade on getUpdateImage.
        this.updateImage = (task.getImage() != null) ? new UpdateImage(task.getImage()) : null;
        this.correlationId = task.getCorrelationId();
        // A failed task is retried until this time; without it, only while retries are left.
        this.retryValidUntil = (task.getRetryValidInMinutes() != null) ? new DateTime().plusMinutes(task.getRetryValidInMinutes()) : null;
        this.replaceWaitingTasks = task.isReplaceWaitingTasks();
        // Only binary image tasks can request skipping; any other task stores false.
        this.skipOnEqualImage = (task instanceof BinaryImageTask) && ((BinaryImageTask) task).isSkipOnEqualImage();
    }

    /**
     * The IDX_LABEL_SERIAL index covers lookups by label serial. The Displayable order values 1 to
     * 5 across label, external ID, priority, task type and page fix their display column order.
     */
    @Column(name = LABEL_SERIAL, nullable = false)
    @Index(name = "IDX_" + LABEL_SERIAL)
    @Displayable(name = "Label ID", order = 1, width = 4)
    @UserType(LabelId.class)
    @Serialize
    public Long getLabel()
    {
        return this.label;
    }

    public void setLabel(final Long label)
    {
        this.label = label;
    }

    /**
     * Stored by constant name, so reordering TaskType constants leaves existing rows valid, but
     * renaming one does not.
     */
    @Column(name = TASK_TYPE, nullable = false)
    @Enumerated(EnumType.STRING)
    @Displayable(name = "Task Type", order = 4, width = 3)
    @Serialize
    public TaskType getTaskType()
    {
        return this.taskType;
    }

    public void setTaskType(final TaskType taskType)
    {
        this.taskType = taskType;
    }

    @Column(name = PRIORITY, nullable = false)
    @Displayable(name = "Priority", order = 3, width = 3, filter = false)
    @Serialize
    public TaskPriority getPriority()
    {
        return this.priority;
    }

    public void setPriority(TaskPriority priority)
    {
        this.priority = priority;
    }

    @Column(name = EXTERNAL_ID, nullable = true)
    @Displayable(name = "External ID", order = 2, width = 1, filter = false)
    @Serialize
    public Long getExternalId()
    {
        return this.externalId;
    }

    public void setExternalId(final Long externalId)
    {
        this.externalId = externalId;
    }

    @Column(name = PAGE, nullable = true)
    @Displayable(name = "Page", order = 5, width = 1, filter = false)
    @UserType(Page.class)
    @Serialize
    public Integer getPage()
    {
        return this.page;
    }

    public void setPage(final Integer page)
    {
        this.page = page;
    }

    /**
     * The transaction is stored before its tasks (by the caller, whose session may still be open
     * while the processing saves the task), so saving a task does not save it again. It is loaded
     * together with the task.
     */
    @ManyToOne(cascade = {CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH}, fetch = FetchType.EAGER)
    @JoinColumn(name = TRANSACTION_ID)
    public TransactionRecord getTransaction()
    {
        return transaction;
    }

    public void setTransaction(TransactionRecord transaction)
    {
        this.transaction = transaction;
    }

    @Column(name = DATA, nullable = true)
    @UserType(Page.class)
    @Serialize
    public String getData()
    {
        return this.data;
    }

    public void setData(final String data)
    {
        this.data = data;
    }

    @Column(name = INTERNAL, nullable = true)
    public Boolean getInternal()
    {
        return this.internal;
    }

    public void setInternal(final Boolean internal)
    {
        this.internal = internal;
    }

    @Column(name = CORRELATION_ID, nullable = true)
    @Serialize
    public String getCorrelationId()
    {
        return this.correlationId;
    }

    public void setCorrelationId(final String correlationId)
    {
        this.correlationId = correlationId;
    }

    @Column(name = RETRY_VALID_UNTIL, nullable = true)
    @Type(type = "org.joda.time.contrib.hibernate.PersistentDateTime")
    @Serialize
    public DateTime getRetryValidUntil()
    {
        return this.retryValidUntil;
    }

    public void setRetryValidUntil(final DateTime retryValidUntil)
    {
        this.retryValidUntil = retryValidUntil;
    }

    @Column(name = REPLACE_WAITING_TASKS, nullable = true)
    public Boolean getReplaceWaitingTasks()
    {
        return this.replaceWaitingTasks;
    }

    public void setReplaceWaitingTasks(final Boolean replaceWaitingTasks)
    {
        this.replaceWaitingTasks = replaceWaitingTasks;
    }

    @Column(name = SKIP_ON_EQUAL_IMAGE, nullable = true)
    public Boolean getSkipOnEqualImage()
    {
        return this.skipOnEqualImage;
    }

    public void setSkipOnEqualImage(final Boolean skipOnEqualImage)
    {
        this.skipOnEqualImage = skipOnEqualImage;
    }

    /**
     * Besides the JPA cascades, the Hibernate SAVE_UPDATE cascade saves a new image when the task
     * goes through a session's save or update, which JPA persist and merge alone would not cover.
     */
    @ManyToOne(cascade = {CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH}, fetch = FetchType.LAZY)
    @Cascade(org.hibernate.annotations.CascadeType.SAVE_UPDATE)
    @JoinColumn(name = UPDATE_IMAGE_ID)
    public UpdateImage getUpdateImage()
    {
        return this.updateImage;
    }

    public void setUpdateImage(final UpdateImage updateImage)
    {
        this.updateImage = updateImage;
    }

    /**
     * Maps the ESL_TASK_ID column of the update status table to this task's ID; only refresh
     * cascades, so status rows must be saved on their own, and the list loads lazily on first
     * access.
     */
    @OneToMany(cascade = CascadeType.REFRESH, fetch = FetchType.LAZY)
    @JoinColumn(name = "ESL_TASK_ID")
    public List<UpdateStatus> getUpdateStatusList()
    {
        return updateStatusList;
    }

    public void setUpdateStatusList(final List<UpdateStatus> updateStatusList)
    {
        this.updateStatusList = updateStatusList;
    }

    @Transient
    public boolean hasExternalId()
    {
        return this.externalId != null;
    }

    @Transient
    public boolean hasData()
    {
        return this.data != null;
    }

    /**
     * Wraps the stored serial in a new LabelId on each call; getLabelIdString builds on it.
     */
    @Transient
    @Override
    public LabelId getLabelId()
    {
        return new LabelId(this.label);
    }

    @Transient
    @Serialize
    @Override
    public String getLabelIdString()
    {
        return this.getLabelId().getLabelIdString();
    }

    /**
     * Shows the label instead of Record's numeric identifier, while getIdentifier still returns
     * the ID.
     */
    @Transient
    @Override
    public String getName()
    {
        return new LabelId(this.label).toString();
    }

    @Transient
    @Serialize
    public Long getTransactionId()
    {
        return (this.transaction != null) ? this.transaction.getId() : null;
    }
}
