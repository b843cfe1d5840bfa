/*
 * Keeps a timestamped on-screen log of label update events by listening for label info, update
 * task, error and abort notifications. Each callback builds a message and hands it to logMessage,
 * which appends it to the list model on the Swing event dispatch thread. The model is therefore
 * changed only on that thread, whichever thread the callback runs on. The labels map, refilled by
 * receivedLabelInfos, supplies the old firmware version logged when a firmware update starts, so
 * label infos must arrive before updateTaskAdded for a real version to show. Only firmware update
 * tasks produce start and finish messages.
 */
package at.draverel.esl.tools.config.gui;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.UpdateTaskListener;
import at.draverel.esl.persistence.record.LabelInfo;
import at.draverel.esl.processing.LabelInfoListener;
import at.draverel.esl.processing.TaskAbortedListener;
import at.draverel.esl.processing.TaskErrorListener;
import at.draverel.esl.tasks.ErrorTask;
import at.draverel.esl.tasks.Task;
import at.draverel.esl.updatetask.ExternalUpdateTask;
import at.draverel.esl.updatetask.FirmwareUpdateTask;
import at.draverel.toolkit.Version;
import at.draverel.esl.updatetask.UpdateTask;

import java.awt.BorderLayout;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class LogPanel implements LabelInfoListener, UpdateTaskListener, TaskErrorListener, TaskAbortedListener {

	
	private final JPanel panel;
	private final DefaultListModel model;
	/**
	 * Holds the latest label infos by id. It is replaced as a whole on each receivedLabelInfos
	 * call and read only to find a label's firmware version before an update.
	 */
	private final Map<LabelId, LabelInfo> labels = new HashMap<LabelId, LabelInfo>();
	/**
	 * Medium-style date and time format in the default locale, used as the prefix of every log
	 * entry.
	 */
	private final DateTimeFormatter formatter = DateTimeFormat.mediumDateTime();
	
	public LogPanel() {
		super();
		this.panel = new JPanel(new BorderLayout());
		this.panel.setBorder(BorderFactory.createTitledBorder("Log"));
		this.model = new DefaultListModel();
		JList list = new JList(this.model);
		this.panel.add(new JScrollPane(list));
	}
	
	public JComponent getComponent() {
		return this.panel;
	}
	
	/**
	 * Defers the append to the event dispatch thread, where Swing models are meant to be changed.
	 * The timestamp is taken when the runnable runs, not when the event arrived.
	 */
	private void logMessage(final String message) {
		SwingUtilities.invokeLater(new Runnable() {

			public void run() {
				model.addElement(String.format("%s: %s", formatter.print(DateTime.now()), message));
			}
		});
	}

	public void tasksAborted(Collection<Task> tasks) {
		for (Task task : tasks)
			logMessage(String.format("Task for label %s aborted.", task.getLabelId().getLabelIdString()));
	}

	public void notifyErrorTaskAdded(Task task, ErrorTask errorTask,
			UpdateTask updateTask) {
		// The label id comes from the update task's address rather than from the Task argument.
		logMessage(String.format("Firmware update of label %s failed, due to error: %s.", 
				new LabelId(updateTask.getAddress()).getLabelIdString(),
				errorTask.getUpdateError().getDescription()));
	}

	public void updateTaskAdded(ExternalUpdateTask updateTask) {
		if (updateTask instanceof FirmwareUpdateTask) {
			LabelId labelId = new LabelId(updateTask.getAddress());
			// A label without an entry from receivedLabelInfos, or with a null
			// firmware version, is logged as Version.UNDEFINED.
			LabelInfo labelInfo = this.labels.get(labelId);
			Version oldVersion = labelInfo != null ? labelInfo.getFirmwareVersion() : null;
			logMessage(String.format("Updating firmware of label %s from Version %s.", labelId.getLabelIdString(), oldVersion != null ? oldVersion.getVersionString() : Version.UNDEFINED.getVersionString()));
		}
	}

	public void updateTaskChanged(ExternalUpdateTask updateTask) {
		// Unfinished tasks and tasks that are not firmware updates are ignored; a finished one is
		// logged as success or failure according to isSuccessful.
		if (updateTask.isFinished() && updateTask instanceof FirmwareUpdateTask) {
			if (updateTask.isSuccessful())
				logMessage(String.format("Firmware of label %s sucessfully updated.", new LabelId(updateTask.getAddress()).getLabelIdString()));
			else
				logMessage(String.format("Firmware update of label %s failed.", new LabelId(updateTask.getAddress()).getLabelIdString()));
		}
	}

	public void updateTaskRemoved(ExternalUpdateTask updateTask) {
		
	}

	public void receivedLabelInfos(Collection<LabelInfo> labelInfos) {
		// Clearing first drops labels missing from the new collection; when two infos share an id,
		// the later one wins.
		this.labels.clear();
		for (LabelInfo labelInfo : labelInfos)
			this.labels.put(labelInfo.getLabelId(), labelInfo);
	}
}
