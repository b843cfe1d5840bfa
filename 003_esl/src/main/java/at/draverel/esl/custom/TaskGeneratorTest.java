/*
 * Repeatedly sends a template update task to every label in two fixed address ranges, leaving out
 * an exclusion set, and counts the successful and failed results for each label. The constructor
 * shows a small window whose Enable and Disable buttons flip the enabled flag. It also creates one
 * Entry for each included label. Each run() calls importTasks(). While the flag is on,
 * importTasks() creates a task for every entry that has none pending and submits all of them in
 * one TaskOrder. notifyUpdateFinished() accepts only results that match an entry's pending task by
 * label and external id. It counts the result, clears the task so the next run sends a fresh one,
 * and logs totals every tenth result.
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

    // DEFINE THE LABELS HERE, THAT ARE TO BE MODIFIED

    private static final Range<Address> LABEL_ADDRESSES_1 = new Range<Address>(
            Address.fromString("A100000A"),
            Address.fromString("A10000C8")
    );

    private static final Range<Address> LABEL_ADDRESSES_2 = new Range<Address>(
            Address.fromString("B2000324"),
            Address.fromString("B200070F")
    );

    /**
     * This is a relative path, so it resolves against the process working directory. Each task
     * gets its own FileTemplateSource on this file.
     */
    private static final File TEMPLATE_FILE = new File("data/template", "template-clock.xsl");

    // NORMALLY THE FOLLOWING SHOULD REMAIN UNMODIFIED

    private Level1Interface eslInterface;
    /**
     * The map is keyed by LabelId, so lookups by the label id of an update result depend on
     * LabelId equality. If an address occurs in both ranges, put() replaces its entry.
     */
    private Map<LabelId, Entry> entries = new HashMap<LabelId, Entry>();
    /**
     * Starts off, so tasks are only generated after Enable is pressed. Until then each run submits
     * an empty order.
     */
    private boolean enabled = false;

    /**
     * The task field is non-null exactly while an update for this label is pending. It is the
     * marker that importTasks() and notifyUpdateFinished() share.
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

    public TaskGeneratorTest(Level1Interface eslInterface) throws InitializationException, SerializeException {
        GUIUtils.setSystemLookAndFeel();

        this.eslInterface = eslInterface;

        JFrame frame = new ESLFrame();
        frame.setResizable(false);
        frame.setTitle("Task import");
        frame.setLayout(new FlowLayout());

        final JButton enableButton = new JButton("Enable");
        final JButton disableButton = new JButton("Disable");

        // The initial button states mirror the disabled flag: Enable can be clicked and Disable is
        // greyed out.
        enableButton.setEnabled(!this.enabled);
        enableButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Enabling only affects later importTasks() calls. Disabling does not withdraw
                // tasks already submitted, and their results are still counted.
                enabled = true;
                enableButton.setEnabled(false);
                disableButton.setEnabled(true);
            }
        });

        disableButton.setEnabled(this.enabled);
        disableButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                enabled = false;
                enableButton.setEnabled(true);
                disableButton.setEnabled(false);
            }
        });

        frame.add(enableButton);
        frame.add(disableButton);
        frame.pack();
        frame.setVisible(true);

        // EXCLUDE_ADDRESSES is declared further down, but static initializers run when the class
        // is loaded, before any constructor, so the set is already full when it is checked here.
        for (Address labelAddress : LABEL_ADDRESSES_1) {
            if (!EXCLUDE_ADDRESSES.contains(labelAddress)) {
                LabelId labelId = new LabelId(labelAddress);
                this.entries.put(labelId, new Entry(labelId));
            }
        }

        for (Address labelAddress : LABEL_ADDRESSES_2) {
            if (!EXCLUDE_ADDRESSES.contains(labelAddress)) {
                LabelId labelId = new LabelId(labelAddress);
                this.entries.put(labelId, new Entry(labelId));
            }
        }
    }

    public void importTasks() throws Exception {

        List<Task> tasks = new LinkedList<>();

        if (this.enabled) {
            for (Entry entry : this.entries.values()) {
                LabelId labelId = entry.labelId;
                Task task = entry.task;
                // The id follows the success count. After 4 successes the next task gets id 5. A
                // failed update does not advance the count, so the retry for that label reuses the
                // same id.
                int externalId = entry.successfulCount + 1;

                // A label with a pending task is skipped, so each label has at most one
                // outstanding task at a time.
                if (task == null) {
                    task = createNewTask(labelId, externalId);
                    tasks.add(task);
                    entry.task = task;
                }
            }
        }

        // The order is submitted on every call, even when the generator is disabled or no entry
        // needed a new task and the list is empty.
        TaskOrder taskOrder = new TaskOrder("Task import", 0L, tasks);
        this.eslInterface.addTasks(taskOrder);
    }

    @Override
    public void notifyUpdateFinished(UpdateResult updateResult) {
        // Results for labels outside the configured ranges find no entry and are ignored.
        Entry entry = entries.get(updateResult.getLabelId());
        // Both the pending task and a matching external id are required. A result for any other
        // task on the same label therefore leaves the entry untouched. hasExternalId() is checked
        // before getExternalId() is read.
        if (entry != null && entry.task != null && entry.task.hasExternalId() && entry.task.getExternalId() == updateResult.getExternalId()) {
            System.out.println(String.format("%3d: %s", updateResult.getExternalId(), updateResult.getStatus().toString()));
            handleFinishedUpdate(updateResult, entry);
            // Clearing the task after the result is counted is what lets the next importTasks()
            // call send a new task to this label.
            entry.task = null;
            printStatistics(entry);
        }
    }

    // labels within the ranges that are left out of the test
    private static final Set<Address> EXCLUDE_ADDRESSES = new HashSet<>();
    static {
        // The entries here are labels inside the two ranges that the constructor leaves out, so
        // they never receive tasks.
        EXCLUDE_ADDRESSES.add(
                Address.fromString("B200033B"));
        EXCLUDE_ADDRESSES.add(
                Address.fromString("B2000346"));
        EXCLUDE_ADDRESSES.add(
                Address.fromString("B2000354"));
        EXCLUDE_ADDRESSES.add(
                Address.fromString("B2000355"));
        EXCLUDE_ADDRESSES.add(
                Address.fromString("B200035E"));
        EXCLUDE_ADDRESSES.add(
                Address.fromString("B200036E"));
        EXCLUDE_ADDRESSES.add(
                Address.fromString("B2000375"));
        EXCLUDE_ADDRESSES.add(
                Address.fromString("B2000399"));
        EXCLUDE_ADDRESSES.add(
                Address.fromString("B20003E9"));
        EXCLUDE_ADDRESSES.add(
                Address.fromString("B200043C"));
        EXCLUDE_ADDRESSES.add(
                Address.fromString("B2000498"));
        EXCLUDE_ADDRESSES.add(
                Address.fromString("B20004E6"));
        EXCLUDE_ADDRESSES.add(
                Address.fromString("B2000509"));
        EXCLUDE_ADDRESSES.add(
                Address.fromString("B200050A"));
        EXCLUDE_ADDRESSES.add(
                Address.fromString("B200050B"));
        EXCLUDE_ADDRESSES.add(
                Address.fromString("B200050C"));
        EXCLUDE_ADDRESSES.add(
                Address.fromString("B200050D"));
        EXCLUDE_ADDRESSES.add(
                Address.fromString("B200050E"));
        EXCLUDE_ADDRESSES.add(
                Address.fromString("B200050F"));
        EXCLUDE_ADDRESSES.add(
                Address.fromString("B200056C"));
        EXCLUDE_ADDRESSES.add(
                Address.fromString("B20005E6"));
        EXCLUDE_ADDRESSES.add(
                Address.fromString("B2000633"));
        EXCLUDE_ADDRESSES.add(
                Address.fromString("B2000662"));
        EXCLUDE_ADDRESSES.add(
                Address.fromString("B20006CC"));
    }

    /**
     * A new template source and an empty values map are created for each call. The int external id
     * from importTasks() is widened to long here.
     */
    private Task createNewTask(LabelId labelId, long externalId) throws SerializeException {
        return new TemplateValuesTask(
                labelId,                // label id
                TaskPriority.NORMAL,    // normal priority
                externalId,             // external id
                false,
                new FileTemplateSource(TEMPLATE_FILE), // template
                new HashMap<>(),                       // no values at all
                Page.PAGE_0,                           // page 0
                false);
    }

    /**
     * A status that is neither successful nor unsuccessful changes neither counter, although the
     * caller still clears the pending task.
     */
    private void handleFinishedUpdate(UpdateResult updateResult, Entry entry) {
        if (updateResult.getStatus().isSuccessful()) {
            entry.successfulCount++;
        } else
        if (updateResult.getStatus().isUnsuccessful()) {
            entry.failedCount++;
        }
    }

    private void printStatistics(Entry entry) {
        // The totals are logged whenever the sum is a multiple of ten. For example, 7 successes
        // and 3 failures give 10 and are logged, while 11 is not. Because uncounted statuses leave
        // the sum unchanged, a sum of 0 or an earlier multiple of ten can be logged again.
        if ((entry.successfulCount + entry.failedCount) % 10 == 0) {
            logger.info("%s: %d successful update(s), %d failed update(s)",
                    entry.labelId,
                    entry.successfulCount,
                    entry.failedCount
            );
        }
    }

    @Override
    public void cleanup(int daysToKeep) {
        // do nothing
    }

    @Override
    public void run() {
        // Failures are logged rather than thrown, so the caller of run() never sees them, and the
        // next run tries again.
        try {
            this.importTasks();
        } catch (Exception exc) {
            logger.logException(exc);
        }
    }

    @Override
    public void shutdown() {
        // do nothing
    }

    @Override
    public void notifyLabelStatusChanged() {
        // not used
    }

    @Override
    public void notifyLabelEvent(LabelEvent labelEvent) {
        // not used
    }

    @Override
    public void notifyEslProblem() {
        // not used
    }

}
