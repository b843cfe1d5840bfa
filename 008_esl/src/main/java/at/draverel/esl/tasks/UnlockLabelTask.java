/*
 * Carries a PUK for unlocking a protected label as a maintenance task. The PUK travels as its
 * Base64 text through getData, and parsePukFromData turns that text back into a Puk.
 */
package at.draverel.esl.tasks;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.security.Puk;
import at.draverel.esl.updatetask.TaskPriority;

/**
 * Task for unlocking a password protected label with a given PUK.
 *
 */
public class UnlockLabelTask extends LabelMaintenanceTask {

    private final Puk puk;

    public UnlockLabelTask(LabelId labelId, Puk puk, TaskPriority priority, long externalId, boolean replaceWaitingTasks) {
        this(labelId, puk, priority, externalId, null, replaceWaitingTasks);
    }

    public UnlockLabelTask(LabelId labelId, Puk puk, TaskPriority priority, long externalId, String correlationId, boolean replaceWaitingTasks) {
        super(labelId, priority, externalId, correlationId, replaceWaitingTasks);
        this.puk = puk;
    }

    @Override
    public TaskType getTaskType() {
        return TaskType.UNLOCK_LABEL;
    }

    @Override
    public String getData() {
        // Throws NullPointerException if the task was built with a null PUK, because neither
        // constructor checks it.
        return puk.toBase64();
    }

    public Puk getPuk() {
        return puk;
    }

    public static Puk parsePukFromData(String data) {
        return Puk.fromBase64(data);
    }

}
