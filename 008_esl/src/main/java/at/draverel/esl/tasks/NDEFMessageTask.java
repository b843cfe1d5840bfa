/*
 * Task that writes an NFC URL to a label as an NDEF message held in an auxiliary page. The URL
 * string is wrapped in an NDEFMessageURLSource inside the most complete constructor, and the
 * shorter constructors fill in null for the retry window and the correlation id. Because that
 * wrapping can throw MalformedURLException, every constructor declares it. Both getURL() and
 * getData() read the URL back from the stored source.
 */
package at.draverel.esl.tasks;

import at.draverel.esl.auxpage.NDEFMessageURLSource;
import at.draverel.esl.core.LabelId;
import at.draverel.esl.updatetask.TaskPriority;

import java.net.MalformedURLException;

public class NDEFMessageTask extends AbstractAuxPageTask<NDEFMessageURLSource> {

    public NDEFMessageTask(LabelId labelId, TaskPriority priority, long externalId, boolean replaceWaitingTasks,
                           String nfcUrl) throws MalformedURLException {
        // Delegates with no retry window.
        this(labelId, priority, externalId, replaceWaitingTasks, nfcUrl, null);
    }

    public NDEFMessageTask(LabelId labelId, TaskPriority priority, long externalId, boolean replaceWaitingTasks,
                           String nfcUrl, Integer retryValidInMinutes) throws MalformedURLException {
        // Delegates with a null correlation id.
        this(labelId, priority, externalId, null, replaceWaitingTasks, nfcUrl, retryValidInMinutes);
    }

    public NDEFMessageTask(LabelId labelId, TaskPriority priority, long externalId, String correlationId, boolean replaceWaitingTasks,
                           String nfcUrl, Integer retryValidInMinutes) throws MalformedURLException {
        // The source is created here, before the task exists, so a malformed URL stops
        // construction instead of yielding a task.
        super(labelId, priority, externalId, correlationId, replaceWaitingTasks, new NDEFMessageURLSource(nfcUrl), retryValidInMinutes);
    }

    @Override
    public TaskType getTaskType() {
        return TaskType.NDEF_MESSAGE;
    }

    public String getURL() {
        return getAuxPageSource().getURL();
    }

    @Override
    public String getData() {
        // The task's data is the bare URL string, with no key=value encoding as in FlashingTask.
        return getURL();
    }
}
