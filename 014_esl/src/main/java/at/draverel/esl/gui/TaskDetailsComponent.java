/*
 * Builds a two-column form of labels and controls for the settings of an update task: priority,
 * page, image preload, rotation and, optionally, replacing waiting tasks. The getters read the
 * current selections on demand and keep no copies.
 */
package at.draverel.esl.gui;

import at.draverel.esl.core.Page;
import at.draverel.esl.updatetask.TaskPriority;
import at.draverel.toolkit.gui.SpringUtilities;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

public class TaskDetailsComponent extends JComponent {

	private final JComboBox taskPriorities;
	private final JCheckBox replaceWaitingTasks;

	private final JComboBox pages;
	private final JCheckBox preload;
	private final JComboBox rotation;

	public TaskDetailsComponent(boolean showReplaceTasks) {
		setLayout(new SpringLayout());

		taskPriorities = new JComboBox<TaskPriority>();
		pages = new JComboBox<Page>();
		preload = new JCheckBox();
		replaceWaitingTasks = new JCheckBox();
		// Rotation choices are in degrees, and the first entry (0) starts selected.
		rotation = new JComboBox<Integer>(new Integer[]{0, 90, 180, 270});
		rotation.setSelectedIndex(0);
		rotation.setEditable(false);

		for (TaskPriority priority : TaskPriority.values()) {
			taskPriorities.addItem(priority);
		}

		// Each TaskPriority constant is added, and DEFAULT starts selected.
		taskPriorities.setSelectedItem(TaskPriority.DEFAULT);

		for (Page page : Page.values()) {
			// Only pages whose isValid() holds are offered, so getPage never returns an invalid
			// page picked from this list.
			if (page.isValid()) {
				pages.addItem(page);
			}
		}

		add(new JLabel("Priority:", SwingConstants.TRAILING));
		add(taskPriorities);
		add(new JLabel("Page:", SwingConstants.TRAILING));
		add(pages);
		add(new JLabel("Preload image:", SwingConstants.TRAILING));
		add(preload);
		add(new JLabel("Rotation:", SwingConstants.TRAILING));
		add(rotation);
		// The replace row is optional. When it is hidden, isReplaceWaitingTasks still works and
		// reports the unselected checkbox, which is false.
		if (showReplaceTasks) {
			add(new JLabel("Replace tasks:", SwingConstants.TRAILING));
			add(replaceWaitingTasks);
		}

		// The row count must equal the number of label/control pairs added above: 4, or 5 with the
		// replace row. A mismatch breaks the grid.
		SpringUtilities.makeCompactGrid(this,
				(showReplaceTasks ? 5 : 4), 2, //rows, cols
				8, 2,        //initX, initY
				4, 4);       //xPad, yPad
	}

	public TaskPriority getTaskPriority() {
		return (TaskPriority) taskPriorities.getSelectedItem();
	}

	public boolean isReplaceWaitingTasks() {
		return replaceWaitingTasks.isSelected();
	}

	public Page getPage() {
		return (Page) pages.getSelectedItem();
	}

	public boolean isPreload() {
		return preload.isSelected();
	}

	/**
	 * Any rotation other than 0 counts, so 90 returns true. A null selection counts as not
	 * rotated.
	 */
	public boolean isRotated() {
		Object selectedItem = rotation.getSelectedItem();
		return null != selectedItem && (int) selectedItem != 0;
	}

	public int getRotation() {
		Object selectedItem = rotation.getSelectedItem();
		// A null selection falls back to 0 degrees.
		return null != selectedItem ? (int) selectedItem : 0;
	}

}
