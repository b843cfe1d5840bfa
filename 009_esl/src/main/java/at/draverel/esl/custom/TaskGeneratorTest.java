/*
 * Drives repeated template updates onto a fixed set of labels, while a Swing window's Enable and
 * Disable buttons toggle a shared enabled flag. The constructor builds one Entry per address in
 * two address ranges, skipping a fixed exclusion set. Each run call goes through importTasks,
 * which, when enabled, creates a task for every entry with none pending and hands them all to the
 * Level1Interface in one TaskOrder. notifyUpdateFinished matches a result to the entry's pending
 * task by external ID, counts the success or failure, clears the pending task so the next run
 * issues a new one, and logs the counts periodically.
 */
package at.draverel.esl.custom;

import at.draverel.esl.core.LabelEvent;
import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.Page;
import at.draverel.esl.custom.level1.Level1Connector;
import at.draverel.esl.custom.level1.Level1Interface;
import at.draverel.esl.gui.ESLFrame;
import at.draverel.esl.tasks.Task;
import at.draverel.esl.tasks.TemplateValuesTask;
import at.draverel.esl.template.FileTemplateSource;
import at.draverel.esl.type.TaskOrder;
import at.draverel.esl.type.UpdateResult;
import at.draverel.esl.updatetask.TaskPriority;
import at.draverel.esl.wireless.Address;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.Range;
import at.draverel.toolkit.gui.GUIUtils;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JFrame;

public class TaskGeneratorTest implements Level1Connector {

    static ESLLogger logger = ESLLogger.getLogger(TaskGeneratorTest.class);

    private static final Range<Address> LABEL_ADDRESSES_1 = new Range<Address>(Address.fromString("A100000A"), Address.fromString("A10000C8"));
    private static final Range<Address> LABEL_ADDRESSES_2 = new Range<Address>(Address.fromString("B2000324"), Address.fromString("B200070F"));
    private static final File TEMPLATE_FILE = new File("data/template", "template-clock.xsl");

    /**
     * Addresses inside either range that get no Entry, so they never receive tasks.
     */
    private static final Set<Address> EXCLUDE_ADDRESSES = new HashSet<Address>();
    static {
        EXCLUDE_ADDRESSES.add(Address.fromString("B200033B"));
        EXCLUDE_ADDRESSES.add(Address.fromString("B2000346"));
        EXCLUDE_ADDRESSES.add(Address.fromString("B2000354"));
        EXCLUDE_ADDRESSES.add(Address.fromString("B2000355"));
        EXCLUDE_ADDRESSES.add(Address.fromString("B200035E"));
        EXCLUDE_ADDRESSES.add(Address.fromString("B200036E"));
        EXCLUDE_ADDRESSES.add(Address.fromString("B2000375"));
        EXCLUDE_ADDRESSES.add(Address.fromString("B2000399"));
        EXCLUDE_ADDRESSES.add(Address.fromString("B20003E9"));
        EXCLUDE_ADDRESSES.add(Address.fromString("B200043C"));
        EXCLUDE_ADDRESSES.add(Address.fromString("B2000498"));
        EXCLUDE_ADDRESSES.add(Address.fromString("B20004E6"));
        EXCLUDE_ADDRESSES.add(Address.fromString("B2000509"));
        EXCLUDE_ADDRESSES.add(Address.fromString("B200050A"));
        EXCLUDE_ADDRESSES.add(Address.fromString("B200050B"));
        EXCLUDE_ADDRESSES.add(Address.fromString("B200050C"));
        EXCLUDE_ADDRESSES.add(Address.fromString("B200050D"));
        EXCLUDE_ADDRESSES.add(Address.fromString("B200050E"));
        EXCLUDE_ADDRESSES.add(Address.fromString("B200050F"));
        EXCLUDE_ADDRESSES.add(Address.fromString("B200056C"));
        EXCLUDE_ADDRESSES.add(Address.fromString("B20005E6"));
        EXCLUDE_ADDRESSES.add(Address.fromString("B2000633"));
        EXCLUDE_ADDRESSES.add(Address.fromString("B2000662"));
        EXCLUDE_ADDRESSES.add(Address.fromString("B20006CC"));
    }

    /**
     * Per-label state: task is the update still awaiting its result (null when none is pending),
     * and the counts drive both the next external ID and the logged statistics.
     */
    private static class Entry {
        private final LabelId labelId;
        private Task task;
        private int successfulCount = 0;
        private int failedCount = 0;

        public Entry(LabelId labelId) {
            this.labelId = labelId;
        }
    }

    private Level1Interface eslInterface;
    private Map<LabelId, Entry> entries = new HashMap<LabelId, Entry>();
    /**
     * Starts false, so nothing is queued until Enable is pressed; the button listeners write it
     * and importTasks reads it.
     */
    private boolean enabled = false;

    /**
     * Shows the control window first, then fills entries from both ranges; a label present in the
     * exclusion set gets no entry.
     */
    public TaskGeneratorTest(Level1Interface eslInterface) throws InitializationException, SerializeException {
        GUIUtils.setSystemLookAndFeel();

        this.eslInterface = eslInterface;
        final JFrame frame = new ESLFrame();
        frame.setResizable(false);
        frame.setTitle("Task import");
        frame.setLayout(new FlowLayout());

        final JButton enableButton = new JButton("Enable");
        final JButton disableButton = new JButton("Disable");
        // The two buttons start and stay opposite, so exactly one of them is clickable, and that
        // one is the action that changes the flag.
        enableButton.setEnabled(!enabled);
        enableButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                enabled = true;
                enableButton.setEnabled(false);
                disableButton.setEnabled(true);
            }
        });
        disableButton.setEnabled(enabled);
        disableButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                enabled = false;
                enableButton.setEnabled(true);
                disableButton.setEnabled(false);
            }
        });

        frame.add(enableButton);
        frame.add(disableButton);
        frame.pack();
        frame.setVisible(true);

        for (Address labelAddress : LABEL_ADDRESSES_1) {
            if (!EXCLUDE_ADDRESSES.contains(labelAddress)) {
                LabelId labelId = new LabelId(labelAddress);
                entries.put(labelId, new Entry(labelId));
            }
        }
        for (Address labelAddress : LABEL_ADDRESSES_2) {
            if (!EXCLUDE_ADDRESSES.contains(labelAddress)) {
                LabelId labelId = new LabelId(labelAddress);
                entries.put(labelId, new Entry(labelId));
            }
        }
    }

    /**
     * Exceptions from the import are logged here instead of reaching the caller.
     */
    @Override
    public void run() {
        try {
            importTasks();
        } catch (Exception exc) {
            logger.logException(exc);
        }
    }

    /**
     * When disabled, or when every entry already has a pending task, an order with an empty task
     * list is still passed to addTasks.
     */
    public void importTasks() throws Exception {
        List<Task> tasks = new LinkedList<Task>();

        if (enabled) {
            for (Entry entry : entries.values()) {
                LabelId labelId = entry.labelId;
                Task task = entry.task;
                // The external ID counts only successes: after 2 successful updates the next task
                // gets ID 3, and a failed update reuses the same ID on the next task.
                int externalId = entry.successfulCount + 1;

                // Skipping entries that already hold a task keeps at most one outstanding task per
                // label.
                if (task == null) {
                    task = createNewTask(labelId, externalId);
                    tasks.add(task);
                    entry.task = task;
                }
            }
        }

        TaskOrder taskOrder = new TaskOrder("Task import", 0l, tasks);
        eslInterface.addTasks(taskOrder);
    }

    /**
     * Results for unknown labels, for labels with no pending task, or carrying a different
     * external ID are ignored and leave the entry untouched.
     */
    public void notifyUpdateFinished(UpdateResult updateResult) {
        Entry entry = entries.get(updateResult.getLabelId());
        if (entry != null && entry.task != null && entry.task.hasExternalId() && entry.task.getExternalId() == updateResult.getExternalId()) {
            // Prints the external ID right-aligned in three characters, followed by the status.
            System.out.println(String.format("%3d: %s", updateResult.getExternalId(), updateResult.getStatus().toString()));
            handleFinishedUpdate(updateResult, entry);
            // The task is cleared only after counting, so the next importTasks builds a fresh task
            // whose ID reflects the new success count.
            entry.task = null;
            printStatistics(entry);
        }
    }

    /**
     * Each task renders the clock template file onto page 0 with an empty value map.
     */
    private Task createNewTask(LabelId labelId, long externalId) throws SerializeException {
        Task task = new TemplateValuesTask(labelId, TaskPriority.NORMAL, externalId, null, false, new FileTemplateSource(TEMPLATE_FILE),  new HashMap<String, String>(), Page.PAGE_0, false);
        return task;
    }

    /**
     * A status that is neither successful nor unsuccessful changes neither count.
     */
    private void handleFinishedUpdate(UpdateResult updateResult, Entry entry) {
        if (updateResult.getStatus().isSuccessful()) {
            entry.successfulCount++;

        } else if (updateResult.getStatus().isUnsuccessful()) {
            entry.failedCount++;
        }
    }

    private void printStatistics(Entry entry) {
        // Logs when the total is a multiple of 10; for example, 7 successes and 3 failures give 10
        // and log, and 0 plus 0 would also match.
        if ((entry.successfulCount + entry.failedCount) % 10 == 0) {
            logger.info("%s: %d successful update(s), %d failed update(s)", entry.labelId, entry.successfulCount, entry.failedCount);
        }
    }

    /**
     * These callbacks have empty bodies, so status, problem, shutdown, cleanup and label-event
     * notifications have no effect here.
     */
    public void notifyLabelStatusChanged() {
    }

    public void notifyEslProblem() {
    }

    public void shutdown() {
    }

    public void cleanup(int daysToKeep) {
    }

    public void notifyLabelEvent(LabelEvent labelEvent) {
    }
}
