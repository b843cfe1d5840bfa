/*
 * Writes a task that sends an NDEF message to a label: common task attributes from ESLTask plus
 * one nested NDEFMessage element, with a sample builder.
 */
package at.draverel.esl.type.wrapper.task;

import at.draverel.esl.type.wrapper.type.ESLNDEFMessage;
import at.draverel.esl.updatetask.TaskPriority;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(
        name = "NDEFTask"
)
@XmlRootElement(
        name = "NDEFTask"
)
public class ESLNDEFTask extends ESLTask {

    @XmlElement(name = "NDEFMessage", required = true)
    public ESLNDEFMessage Message;

    public static ESLNDEFTask newExample() {
        ESLNDEFTask task = new ESLNDEFTask();
        task.LabelId = "B1001C4A";
        task.ExternalId = 4711L;
        task.TaskPriority = at.draverel.esl.updatetask.TaskPriority.NORMAL;
        // The sample message comes from ESLNDEFMessage.newExample, so its type is URL.
        task.Message = ESLNDEFMessage.newExample();
        return task;
    }
}
