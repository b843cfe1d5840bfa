/*
 * A task with a required RegistrationCode and optional Edition and SerialNumber attributes.
 * newExample sets only the required code, plus a sample label, external id and normal priority,
 * and leaves Edition and SerialNumber null so they are omitted when marshalled.
 */
package at.draverel.esl.type.wrapper.task;

import at.draverel.esl.updatetask.TaskPriority;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "RegistrationImageTask")
@XmlRootElement(name = "RegistrationImageTask")
public class ESLRegistrationImageTask extends ESLTask {

    @XmlAttribute(required = true)
    public String RegistrationCode;

    /**
     * Optional: JAXB writes no attribute at all while this field is null.
     */
    @XmlAttribute(required = false)
    public String Edition;

    @XmlAttribute(required = false)
    public String SerialNumber;

    public static ESLRegistrationImageTask newExample() {
        ESLRegistrationImageTask eslRegistrationImageTask = new ESLRegistrationImageTask();

        eslRegistrationImageTask.LabelId = "B1001C4A";
        eslRegistrationImageTask.ExternalId = 4711L;
        eslRegistrationImageTask.RegistrationCode = "REGISTRATION_CODE_PLACEHOLDER";
        eslRegistrationImageTask.TaskPriority = at.draverel.esl.updatetask.TaskPriority.NORMAL;

        return eslRegistrationImageTask;
    }

}
