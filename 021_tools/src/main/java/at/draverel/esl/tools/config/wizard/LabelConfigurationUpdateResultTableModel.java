/*
 * Table model showing a fixed snapshot of an update's results, one row per result ordered by the
 * task's external ID. Its columns are label ID, label type, status and failure message.
 */
package at.draverel.esl.tools.config.wizard;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.labeltype.LabelType;
import at.draverel.esl.tools.config.update.LabelUpdateResult;
import at.draverel.esl.tools.config.update.LabelUpdateStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class LabelConfigurationUpdateResultTableModel extends AbstractTableModel {

    private final List<LabelUpdateResult> results;

    public LabelConfigurationUpdateResultTableModel(ExecutableUpdate result) {
        // Copies the results, so tasks that finish later on the update do not change the rows.
        results = new ArrayList<>(result.getResults());
        Collections.sort(results, new Comparator<LabelUpdateResult>() {
            @Override
            public int compare(LabelUpdateResult o1, LabelUpdateResult o2) {
                // Orders by the difference of the external IDs; for example, IDs 5 and 9 give -4,
                // which puts 5 first.
                return (int) (o1.getTask().getExternalId() - o2.getTask().getExternalId());
            }
        });
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {

        switch (columnIndex) {

            case 0:
                return LabelId.class;
            case 1:
                return LabelType.class;
            case 2:
                return LabelUpdateStatus.class;
            case 3:
                return String.class;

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
                return "Status";
            case 3:
                return "Error";

        }
        return null;
    }

    @Override
    public int getRowCount() {
        return results.size();
    }

    @Override
    public int getColumnCount() {
        // Four columns, matching the switches for indices 0 to 3.
        return 4;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        LabelUpdateResult result = results.get(rowIndex);
        // The label ID is rebuilt from the update task's address rather than taken from the task.
        LabelId labelId = new LabelId(result.getUpdateTask().getAddress());

        switch (columnIndex) {
            case 0:
                return labelId;
            case 1:
                return labelId.getLabelType();
            case 2:
                return result.getStatus();
            case 3:
                // A missing failure message is shown as a dash.
                return result.getFailMessage() == null ? "-" : result.getFailMessage();
        }
        return null;
    }

}
