/*
 * Base type holding the attributes shared by every task element; subclasses inherit these and add
 * their own attributes or child elements.
 */
package at.draverel.esl.type.wrapper.task;

import at.draverel.esl.updatetask.TaskPriority;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(
        name = "Task"
)
@XmlRootElement(
        name = "Task"
)
public class ESLTask {

    /**
     * Only the label id is required; the other fields are left out of the XML while null.
     */
    @XmlAttribute(required = true)
    public String LabelId;
    @XmlAttribute
    public TaskPriority TaskPriority;
    @XmlAttribute
    public Long ExternalId;
    @XmlAttribute
    public Boolean ReplaceWaitingTasks;
    @XmlAttribute
    public Integer RetryValidInMinutes;

}
