package at.draverel.esl.type.wrapper.task;

import at.draverel.esl.updatetask.TaskPriority;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Update task used to ping an electronic shelf labels display.
 */
@XmlType(name = "PingTask")
@XmlRootElement(name = "PingTask")
public class ESLPingTask extends ESLTask {

    /**
     * Creates an example element.
     *
     * @return created example element
     */
    public static ESLPingTask newExample() {
        // A ping carries only the inherited label id, external id and priority and has no fields
        // of its own.
        ESLPingTask example = new ESLPingTask();
        example.LabelId = "B1001C4A";
        example.ExternalId = 4711L;
        example.TaskPriority = at.draverel.esl.updatetask.TaskPriority.NORMAL;
        return example;
    }

}
