/*
 * Writes a request to show a given page on a label as a SwitchPageTask element, with the page
 * number required and an optional duration.
 */
package at.draverel.esl.type.wrapper.task;

import at.draverel.esl.updatetask.TaskPriority;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(
        name = "SwitchPageTask"
)
@XmlRootElement(
        name = "SwitchPageTask"
)
public class ESLSwitchPageTask extends ESLTask {

    @XmlAttribute(required = true)
    public Integer Page;
    /**
     * Optional; when null the attribute is left out of the XML, as in the sample below.
     */
    @XmlAttribute(required = false)
    public Integer DurationInMinutes;

    public static ESLSwitchPageTask newExample() {
        ESLSwitchPageTask task = new ESLSwitchPageTask();

        task.LabelId = "B1001C4A";
        task.ExternalId = 4711L;
        task.TaskPriority = at.draverel.esl.updatetask.TaskPriority.NORMAL;
        task.Page = 2;

        return task;

    }

}
