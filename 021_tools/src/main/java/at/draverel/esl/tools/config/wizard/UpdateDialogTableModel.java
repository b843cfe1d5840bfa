/*
 * Shows one row per label given at construction, combining that label's own data (id, type,
 * firmware version, connection status) with the latest update task seen for the label's address.
 * Every task callback (added, changed, error task added, aborted) goes through updateTaskChanged.
 * That method finds the row whose label id address equals the task address, then, on the Swing
 * event thread, stores the task under that row index and fires a row update. The error code and
 * task status columns read from that stored task, so they stay null until a callback arrives for
 * the row.
 */
package at.draverel.esl.tools.config.wizard;

import at.draverel.esl.core.ConnectionStatus;
import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.UpdateTaskListener;
import at.draverel.esl.core.UpdateTaskStatus;
import at.draverel.esl.persistence.record.LabelInfo;
import at.draverel.esl.processing.TaskAbortedListener;
import at.draverel.esl.processing.TaskErrorListener;
import at.draverel.esl.tasks.ErrorTask;
import at.draverel.esl.tasks.Task;
import at.draverel.esl.type.UpdateError;
import at.draverel.esl.updatetask.ExternalUpdateTask;
import at.draverel.esl.updatetask.UpdateTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * A table model that shows the state of the update task of each label.
 */
public class UpdateDialogTableModel extends AbstractTableModel implements UpdateTaskListener, TaskErrorListener, TaskAbortedListener {
    /**
     * Latest task per row, keyed by row index in labels rather than by label id; writes happen
     * inside invokeLater, so on the event thread.
     */
    private final Map<Integer, ExternalUpdateTask> updateTasks = new ConcurrentHashMap<Integer, ExternalUpdateTask>();
    private final List<LabelInfo> labels;

    public UpdateDialogTableModel(Collection<LabelInfo> labels) {
        // Copied into a list so that row indices stay stable; no rows are added or removed
        // afterwards.
        this.labels = new ArrayList<LabelInfo>(labels);
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // Column indices here must match getColumnName and getValueAt; an index outside 0..5 gives
        // null.
        switch (columnIndex) {
            case 0:
                return LabelId.class;
            case 1:
                return String.class;
            case 2:
                return String.class;
            case 3:
                return ConnectionStatus.class;
            case 4:
                return UpdateError.class;
            case 5:
                return UpdateTaskStatus.class;
        }

        return null;
    }

    @Override
    public String getColumnName(int column) {
        switch (column) {
            case 0:
                return "Label ID";
            case 1:
                return "Type";
            case 2:
                return "Version";
            case 3:
                return "Label Status";
            case 4:
                return "Error Code";
            case 5:
                return "Task Status";
        }

        return null;
    }

    @Override
    public int getRowCount() {
        return labels.size();
    }

    @Override
    public int getColumnCount() {
        return 6;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        LabelInfo labelInfo = labels.get(rowIndex);
        switch (columnIndex) {
            case 0:
                return labelInfo.getLabelId();
            case 1:
                return labelInfo.getType();
            case 2:
                // A label without a firmware version shows an empty string rather than null.
                return labelInfo.getFirmwareVersion() != null ? labelInfo.getFirmwareVersion().getVersionString() : "";
            case 3:
                return labelInfo.getConnectionStatus();
            case 4:
                // A row with no task yet yields null for both the error and status columns.
                return updateTasks.containsKey(rowIndex) ? updateTasks.get(rowIndex).getUpdateError() : null;
            case 5:
                return updateTasks.containsKey(rowIndex) ? updateTasks.get(rowIndex).getStatus() : null;
        }

        return null;
    }

    public void updateTaskAdded(ExternalUpdateTask updateTask) {
        updateTaskChanged(updateTask);
    }

    /**
     * Linear scan, so the first label whose address matches wins; gives -1 when no label matches.
     */
    private int indexOf(ExternalUpdateTask updateTask) {
        for (int index = 0; index < labels.size(); index++) {
            if (labels.get(index).getLabelId().toAddress().equals(updateTask.getAddress())) {
                return index;
            }
        }
        return -1;
    }

    /**
     * The row index is found on the calling thread, while the map write and the table event are
     * deferred together so the JTable never sees one without the other.
     */
    public void updateTaskChanged(final ExternalUpdateTask updateTask) {
        final int index = indexOf(updateTask);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Tasks for addresses not in the table are not stored.
                if (index >= 0) {
                    updateTasks.put(index, updateTask);
                }
                fireTableRowsUpdated(index, index);
            }
        });
    }

    /**
     * Removal leaves the last known task in its row, so the final status stays visible.
     */
    public void updateTaskRemoved(ExternalUpdateTask updateTask) {
    }

    public void tasksAborted(Collection<Task> tasks) {
        for (Task task : tasks) {
            // Aborted tasks arrive as plain Task objects, so each is wrapped in an empty anonymous
            // ExternalUpdateTask with a fresh random UUID and the task's address and priority.
            ExternalUpdateTask updateTask = new ExternalUpdateTask(UUID.randomUUID(), task.getLabelId().toAddress(), task.getPriority()) {
            };
            // Marked CANCELED with an unknown error code and sent through the normal update path,
            // replacing whatever the row showed.
            updateTask.changeStatus(UpdateTaskStatus.CANCELED, UpdateError.ERROR_CODE_UNKNOWN);
            updateTaskChanged(updateTask);
        }
    }

    public void notifyErrorTaskAdded(Task task, ErrorTask errorTask, UpdateTask updateTask) {
        // The error task itself is not displayed; only the current state of its update task is
        // shown.
        updateTaskChanged((ExternalUpdateTask) updateTask);
    }
}
