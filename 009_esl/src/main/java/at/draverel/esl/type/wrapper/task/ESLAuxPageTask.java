/*
 * A task that carries an ESLRawAuxPageSource as a required RawAuxPageSource element, in addition
 * to the shared ESLTask attributes. newExample fills in a sample label, external id, normal
 * priority and the source's own example.
 */
package at.draverel.esl.type.wrapper.task;

import at.draverel.esl.type.wrapper.type.ESLRawAuxPageSource;
import at.draverel.esl.updatetask.TaskPriority;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "AuxPageTask")
@XmlRootElement(name = "AuxPageTask")
public class ESLAuxPageTask extends ESLTask {

    /**
     * Marked required, so a generated schema demands this element in every AuxPageTask.
     */
    @XmlElement(required = true, name = "RawAuxPageSource")
    public ESLRawAuxPageSource RawAuxPageSource;

    public static ESLAuxPageTask newExample() {
        ESLAuxPageTask eslAuxPageTask = new ESLAuxPageTask();

        eslAuxPageTask.LabelId = "B1001C4A";
        eslAuxPageTask.ExternalId = 4711L;
        eslAuxPageTask.TaskPriority = at.draverel.esl.updatetask.TaskPriority.NORMAL;
        eslAuxPageTask.RawAuxPageSource = ESLRawAuxPageSource.newExample();

        return eslAuxPageTask;
    }

}
