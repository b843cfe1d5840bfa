/*
 * Describes, as an XML FirmwareTask element, a task that carries a firmware name alongside the
 * common task attributes it inherits, and builds a sample instance.
 */
package at.draverel.esl.type.wrapper.task;

import at.draverel.esl.updatetask.TaskPriority;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(
        name = "FirmwareTask"
)
@XmlRootElement(
        name = "FirmwareTask"
)
public class ESLFirmwareTask extends ESLTask {

    /**
     * Marked required in the generated schema.
     */
    @XmlAttribute(required = true)
    public String Firmware;

    public static ESLFirmwareTask newExample() {
        ESLFirmwareTask eslFirmwareTask = new ESLFirmwareTask();
        eslFirmwareTask.LabelId = "B1001C4A";
        eslFirmwareTask.ExternalId = 4711L;
        eslFirmwareTask.TaskPriority = at.draverel.esl.updatetask.TaskPriority.NORMAL;
        eslFirmwareTask.Firmware = "firmware";
        return eslFirmwareTask;
    }

}
