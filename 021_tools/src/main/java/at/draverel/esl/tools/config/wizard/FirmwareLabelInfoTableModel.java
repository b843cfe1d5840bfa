/*
 * Swing table model that lists label status records, one row per label accepted by the configured
 * label filter, and keeps the latest external update task seen for each row. Label info batches,
 * update task changes, aborted tasks and error tasks arrive through listener callbacks. Each
 * callback defers its change to the event dispatch thread with invokeLater, where the row list is
 * replaced and row events are fired. Aborted tasks are turned into synthetic canceled update tasks
 * and sent down the same change path.
 */
package at.draverel.esl.tools.config.wizard;

import at.draverel.esl.core.ConnectionStatus;
import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.PowerStatus;
import at.draverel.esl.core.SyncQuality;
import at.draverel.esl.core.UpdateTaskListener;
import at.draverel.esl.core.UpdateTaskStatus;
import at.draverel.esl.persistence.record.LabelInfo;
import at.draverel.esl.processing.LabelInfoListener;
import at.draverel.esl.processing.TaskAbortedListener;
import at.draverel.esl.processing.TaskErrorListener;
import at.draverel.esl.tasks.ErrorTask;
import at.draverel.esl.tasks.Task;
import at.draverel.esl.tools.config.LabelFilter;
import at.draverel.esl.type.LabelErrors;
import at.draverel.esl.type.UpdateError;
import at.draverel.esl.updatetask.ExternalUpdateTask;
import at.draverel.esl.updatetask.UpdateTask;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import org.joda.time.DateTime;

public class FirmwareLabelInfoTableModel extends AbstractTableModel implements LabelInfoListener, UpdateTaskListener,
        TaskErrorListener, TaskAbortedListener {

    /**
     * Copy-on-write, so indexOf can iterate it on a listener thread while the event thread
     * replaces its contents.
     */
    private List<LabelInfo> labelInfos = new CopyOnWriteArrayList<>();
    /**
     * Keyed by the row index at the time the task was seen; clearEntries empties it together with
     * the rows.
     */
    private Map<Integer, ExternalUpdateTask> updateTasks = new ConcurrentHashMap<>();
    private LabelFilter labelFilter;

    /**
     * Types for the eleven columns, which JTable uses to pick renderers; any other index yields
     * null.
     */
    @Override
    public Class<?> getColumnClass(int columnIndex) {

        switch (columnIndex) {

            case 0:
                return LabelId.class;
            case 1:
                return String.class;
            case 2:
                return Set.class;
            case 3:
                return DateTime.class;
            case 4:
                return PowerStatus.class;
            case 5:
                return Integer.class;
            case 6:
                return Integer.class;
            case 7:
                return String.class;
            case 8:
                return SyncQuality.class;
            case 9:
                return LabelErrors.class;
            case 10:
                return ConnectionStatus.class;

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
                return "Tags";
            case 3:
                return "Last Seen";
            case 4:
                return "Power";
            case 5:
                return "RSSI";
            case 6:
                return "LQI";
            case 7:
                return "Firmware";
            case 8:
                return "Sync-Quality";
            case 9:
                return "Label Error";
            case 10:
                return "Label Status";

        }
        return null;
    }

    @Override
    public int getRowCount() {
        return labelInfos.size();
    }

    @Override
    public int getColumnCount() {
        // Must match the cases in the column switches, indices 0 to 10.
        return 11;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        LabelInfo labelInfo = labelInfos.get(rowIndex);

        switch (columnIndex) {
            case 0:
                return labelInfo.getLabelId(); // Label ID
            case 1:
                return labelInfo.getType(); // Type
            case 2:
                return labelInfo.getTags(); // Tags
            case 3:
                return labelInfo.getWakeupTime(); // LastSeen
            case 4:
                return labelInfo.getPowerStatus(); // Power-Status
            case 5:
                return labelInfo.getRssi(); // RSSI
            case 6:
                return labelInfo.getLqi(); // LQI
            case 7:
                // A missing firmware version shows as an empty string, which keeps the value
                // consistent with the String column type.
                return labelInfo.getFirmwareVersion() != null ? labelInfo.getFirmwareVersion().getVersionString() : ""; // Firmware-Version
            case 8:
                return labelInfo.getSyncQuality(); // Sync-Quality
            case 9:
                return labelInfo.getLabelErrors(); // Label Error
            case 10:
                return labelInfo.getConnectionStatus(); // Label Status


        }
        return null;
    }

    @Override
    public void receivedLabelInfos(final Collection<LabelInfo> receivedLabelInfos) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // A label passes only if the filter accepts its ID, its firmware version and its
                // power status. The filter is a live view, so the predicate runs during addAll
                // below.
                Collection<LabelInfo> filteredLabelInfos = Collections2.filter(receivedLabelInfos, new Predicate<LabelInfo>() {
                    @Override
                    public boolean apply(LabelInfo labelInfo) {
                        return labelFilter.isApplicable(labelInfo.getLabelId())
                                && labelFilter.isApplicable(labelInfo.getFirmwareVersion())
                                && labelFilter.isApplicable(labelInfo.getPowerStatus());
                    }
                });

                // The old size decides which row events fire after the swap.
                List<LabelInfo> oldList = new ArrayList<>(labelInfos);
                labelInfos.clear();

                labelInfos.addAll(filteredLabelInfos);
                // Example: going from 3 rows to 5 reports rows 3 to 4 as inserted and then rows 0
                // to 2 as updated; going from 5 rows to 3 reports rows 3 to 4 as deleted and then
                // rows 0 to 2 as updated.
                if (labelInfos.size() > oldList.size()) {
                    // Items added
                    fireTableRowsInserted(oldList.size(), labelInfos.size() - 1);
                } else if (oldList.size() > labelInfos.size()) {
                    // Items removed
                    fireTableRowsDeleted(labelInfos.size(), oldList.size() - 1);
                }

                // Skipped when the new list is empty; otherwise the update range ends at the
                // smaller of the two sizes minus one.
                if (labelInfos.size() > 0) {
                    // Update all items
                    fireTableRowsUpdated(0, oldList.size() > labelInfos.size() ? labelInfos.size() - 1
                            : oldList.size() - 1);
                }
            }
        });
    }

    /**
     * Queued on the event thread like the other changes, so it runs in order with any pending
     * batch swap; fireTableDataChanged makes the view reload everything.
     */
    public void clearEntries() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                labelInfos.clear();
                updateTasks.clear();
                fireTableDataChanged();
            }
        });
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside the current rows.
     */
    public LabelInfo getLabelInfo(int index) {
        return labelInfos.get(index);
    }

    @Override
    public void updateTaskAdded(ExternalUpdateTask updateTask) {
        updateTaskChanged(updateTask);
    }

    /**
     * Linear search that compares each listed label ID's address with the task's address,
     * returning -1 when the label is not listed. It runs on the caller's thread.
     */
    private int indexOf(ExternalUpdateTask updateTask) {
        for (int index = 0; index < labelInfos.size(); ++index) {
            if (labelInfos.get(index).getLabelId().toAddress().equals(updateTask.getAddress())) {
                return index;
            }
        }
        return -1;
    }

    @Override
    public void updateTaskChanged(final ExternalUpdateTask updateTask) {
        // The index is taken when the callback arrives, not when the deferred runnable runs.
        final int index = indexOf(updateTask);
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Only remember the task if its label is listed
                if (index >= 0) {
                    updateTasks.put(index, updateTask);
                    fireTableRowsUpdated(index, index);
                }
            }
        });
    }

    /**
     * Removal is ignored, so the row keeps its last task.
     */
    @Override
    public void updateTaskRemoved(ExternalUpdateTask updateTask) {
    }

    @Override
    public void tasksAborted(Collection<Task> tasks) {
        // Each aborted task becomes an anonymous ExternalUpdateTask with a fresh UUID and the
        // task's address and priority. It is marked canceled so its row updates through the normal
        // change path.
        for (Task task : tasks) {
            ExternalUpdateTask updateTask = new ExternalUpdateTask(UUID.randomUUID(), task.getLabelId().toAddress(),
                    task.getPriority()) {
            };
            updateTask.changeStatus(UpdateTaskStatus.CANCELED, UpdateError.ERROR_CODE_UNKNOWN);
            updateTaskChanged(updateTask);
        }
    }

    @Override
    public void notifyErrorTaskAdded(Task task, ErrorTask errorTask, UpdateTask updateTask) {
        // The update task must be an ExternalUpdateTask; any other UpdateTask subtype throws
        // ClassCastException here.
        updateTaskChanged((ExternalUpdateTask) updateTask);
    }

    /**
     * Must be set before the first label batch arrives, because the filter predicate dereferences
     * it without a null check.
     */
    public void setLabelFilter(LabelFilter labelFilter) {
        this.labelFilter = labelFilter;
    }

}
