/*
 * A task whose led field holds either a BasicLED or a FlashId element, each bound to its own
 * ESLLED subtype, in addition to the shared ESLTask attributes. newExample calls
 * ESLBasicLED.newExample, which can throw InitializationException, so callers such as
 * ESLTaskOrder.newExample must declare it too.
 */
package at.draverel.esl.type.wrapper.task;

import at.draverel.esl.type.wrapper.type.ESLBasicLED;
import at.draverel.esl.type.wrapper.type.ESLBlinkLabelId;
import at.draverel.esl.type.wrapper.type.ESLLED;
import at.draverel.esl.updatetask.TaskPriority;
import at.draverel.toolkit.InitializationException;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "FlashingTask")
@XmlRootElement(name = "FlashingTask")
public class ESLFlashingTask extends ESLTask {

    /**
     * On unmarshal, the element name chooses the concrete class; on marshal, the object's class
     * chooses the element name. Only one of the two elements appears per task.
     */
    @XmlElements({
            @XmlElement(name = "BasicLED", type = ESLBasicLED.class),
            @XmlElement(name = "FlashId", type = ESLBlinkLabelId.class)
    })
    public ESLLED led;

    public static ESLFlashingTask newExample() throws InitializationException {
        ESLFlashingTask eslFlashingTask = new ESLFlashingTask();

        eslFlashingTask.LabelId = "B1001C4A";
        eslFlashingTask.TaskPriority = at.draverel.esl.updatetask.TaskPriority.NORMAL;
        eslFlashingTask.led = ESLBasicLED.newExample();

        return eslFlashingTask;
    }

}
