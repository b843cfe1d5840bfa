/*
 * Common attributes shared by the task types shown here; only LabelId is required, and wrapper
 * fields left null are omitted when JAXB writes the element.
 */
package at.draverel.esl.type.wrapper.task;

import at.draverel.esl.updatetask.TaskPriority;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "Task")
@XmlRootElement(name = "Task")
public class ESLTask {

	@XmlAttribute(required = true)
	public String LabelId;

	// JAXB derives the attribute name from this field name
	@XmlAttribute
	public TaskPriority TaskPriority;

	@XmlAttribute
	public Long ExternalId;

	@XmlAttribute
	public Boolean ReplaceWaitingTasks;

}
