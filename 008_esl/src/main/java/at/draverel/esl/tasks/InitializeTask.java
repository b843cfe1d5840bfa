package at.draverel.esl.tasks;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.security.Key;
import at.draverel.esl.core.security.Pin;
import at.draverel.esl.core.security.Puk;
import at.draverel.esl.updatetask.LabelKeys;
import at.draverel.esl.updatetask.TaskPriority;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * This class represents a task that initializes the {@link at.draverel.esl.core.ImageSink} with an initial key.
 */
public class InitializeTask extends ExecutableTask {

    private final Map<LabelKeys, String> keys;

    /**
     * Creates a new initialize task.
     *
     * @param labelId              The ID of the label that is responsible for this task.
     * @param priority             The priority of this task.
     * @param externalId           The ID of the job that requested the task.
     * @param abortAllWaitingTasks Whether all waiting tasks should be aborted when this task is queued.
     * @param pukPassphrase        The passphrase for the puk passphrase.
     * @param pskPassphrase        The password for the psk passphrase.
     */
    public InitializeTask(LabelId labelId, TaskPriority priority, long externalId, boolean abortAllWaitingTasks, String pukPassphrase, String pskPassphrase) {
        this(labelId, priority, externalId, abortAllWaitingTasks, pukPassphrase, pskPassphrase, null);
    }

    public InitializeTask(LabelId labelId, TaskPriority priority, long externalId, boolean abortAllWaitingTasks, String pukPassphrase, String pskPassphrase,
                          Integer retryValidInMinutes) {
        super(labelId, priority, externalId, abortAllWaitingTasks, retryValidInMinutes);

        // The PUK depends on both the label address and the passphrase, so it is tied to this
        // label.
        Puk puk = Puk.generateFromAddressAndPhrase(labelId.toAddress(), pukPassphrase);
        // The PIN is taken from the PUK, so both always belong to the same derivation.
        Pin pin = puk.getPin();
        // The PSK is first made from its passphrase and then bound to the label address.
        Key psk = Key.deriveFromKeyAndAddress(Key.generateFromPassphrase(pskPassphrase), labelId.toAddress());

        // All keys are derived once here and kept only as hex strings. The passphrases themselves
        // are not stored in the task.
        keys = new HashMap<>();
        keys.put(LabelKeys.PIN, pin.toHex());
        keys.put(LabelKeys.PUK, puk.toHex());
        keys.put(LabelKeys.PSK, psk.toHex());
    }

    /**
     * Creates a new initialize task with keys already derived, e.g. from a stored task's data.
     */
    public InitializeTask(LabelId labelId, TaskPriority priority, long externalId, boolean abortAllWaitingTasks, Map<LabelKeys, String> keys) {
        super(labelId, priority, externalId, abortAllWaitingTasks);
        this.keys = new HashMap<>(keys);
    }

    /**
     * The keys as the update status reads them back: "id|key" pairs separated by ';'.
     */
    @Override
    public String getData() {
        List<String> entries = new ArrayList<>();
        for (Map.Entry<LabelKeys, String> entry : keys.entrySet()) {
            entries.add(entry.getKey().getKeyId() + "|" + entry.getValue());
        }
        return StringUtils.join(entries, ";");
    }

    @Override
    public TaskType getTaskType() {
        return TaskType.PROGRAM_KEYS;
    }

    /**
     * @return The collections of keys that should be set.
     */
    public Map<LabelKeys, String> getKeys() {
        return Collections.unmodifiableMap(keys);
    }
}
