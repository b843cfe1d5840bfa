/*
 * A task with two required string attributes, PukPassphrase and PskPassphrase, added to the shared
 * ESLTask attributes. newExample fills both with fixed sample strings, together with a sample
 * label, external id and normal priority.
 */
package at.draverel.esl.type.wrapper.task;

import at.draverel.esl.updatetask.TaskPriority;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "InitializeTask")
@XmlRootElement(name = "InitializeTask")
public class ESLInitializeTask extends ESLTask {

    /**
     * Both passphrase attributes are required, so a generated schema rejects an InitializeTask
     * that lacks either one.
     */
    @XmlAttribute(required = true)
    public String PukPassphrase;

    @XmlAttribute(required = true)
    public String PskPassphrase;

    public static ESLInitializeTask newExample() {
        ESLInitializeTask eslInitializeTask = new ESLInitializeTask();

        eslInitializeTask.LabelId = "B1001C4A";
        eslInitializeTask.ExternalId = 4711L;
        eslInitializeTask.TaskPriority = at.draverel.esl.updatetask.TaskPriority.NORMAL;
        eslInitializeTask.PukPassphrase = "PUK_PASSPHRASE_PLACEHOLDER";
        eslInitializeTask.PskPassphrase = "PSK_PASSPHRASE_PLACEHOLDER";

        return eslInitializeTask;
    }

}
