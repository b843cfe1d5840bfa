/*
 * Task that switches a label to another page; unlike ImageTask and TemplateTask, Page is a
 * required attribute here, and the sample asks for page 2 at NORMAL priority.
 */
package at.draverel.esl.type.wrapper.task;

import at.draverel.esl.updatetask.TaskPriority;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "SwitchPageTask")
@XmlRootElement(name = "SwitchPageTask")
public class ESLSwitchPageTask extends ESLTask {

	@XmlAttribute(required = true)
	public Integer Page;


	public static ESLSwitchPageTask newExample() {
		ESLSwitchPageTask page = new ESLSwitchPageTask();
		page.LabelId = "B1001C4A";
		page.ExternalId = 4711L;
		page.TaskPriority = at.draverel.esl.updatetask.TaskPriority.NORMAL;
		page.Page = 2;
		return page;
	}
}
