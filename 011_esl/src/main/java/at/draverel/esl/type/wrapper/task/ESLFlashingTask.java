/*
 * Wraps one BasicLED element inside a FlashingTask element, so a task that flashes a label's LED
 * is written as task attributes plus a nested LED description.
 */
package at.draverel.esl.type.wrapper.task;

import at.draverel.esl.type.wrapper.type.ESLBasicLED;
import at.draverel.esl.updatetask.TaskPriority;
import at.draverel.toolkit.InitializationException;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(
        name = "FlashingTask"
)
@XmlRootElement(
        name = "FlashingTask"
)
public class ESLFlashingTask extends ESLTask {

    @XmlElement(name = "BasicLED", required = true)
    public ESLBasicLED basicLed;

    /**
     * Leaves ExternalId null, so the sample omits that attribute; InitializationException is
     * declared because ESLBasicLED.newExample declares it.
     */
    public static ESLFlashingTask newExample() throws InitializationException {
        ESLFlashingTask task = new ESLFlashingTask();
        task.LabelId = "B1001C4A";
        task.TaskPriority = at.draverel.esl.updatetask.TaskPriority.NORMAL;
        task.basicLed = ESLBasicLED.newExample();

        return task;
    }

}
