/*
 * Groups a list of mixed task subclasses under a title and an optional external id, so several
 * label operations travel in one document. newExample adds one sample of each mapped kind in a
 * fixed order and propagates IOException from the image example and InitializationException from
 * the template example.
 */
package at.draverel.esl.type.wrapper.task;

import at.draverel.toolkit.InitializationException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "TaskOrder")
@XmlRootElement(name = "TaskOrder")
public class ESLTaskOrder {

	/**
	 * Each task is written under the element name of its runtime class, and on reading the element
	 * name picks the subclass to create; a new task type must be listed here.
	 */
	@XmlElements({
		@XmlElement(name = "SwitchPageTask", type = ESLSwitchPageTask.class),
		@XmlElement(name = "ResetTask", type = ESLResetTask.class),
		@XmlElement(name = "PingTask", type = ESLPingTask.class),
		@XmlElement(name = "RefreshTask", type = ESLRefreshTask.class),
		@XmlElement(name = "ImageTask", type = ESLImageTask.class),
		@XmlElement(name = "TemplateTask", type = ESLTemplateTask.class)
	})
	public List<ESLTask> Task;

	@XmlAttribute
	public String Title;

	@XmlAttribute
	public Long ExternalId;


	public static ESLTaskOrder newExample() throws IOException, InitializationException {
		ESLTaskOrder order = new ESLTaskOrder();
		order.Title = "Perform some example tasks";
		order.Task = new ArrayList<ESLTask>();
		order.Task.add(ESLImageTask.newExample());
		order.Task.add(ESLRefreshTask.newExample());
		order.Task.add(ESLResetTask.newExample());
		order.Task.add(ESLPingTask.newExample());
		order.Task.add(ESLSwitchPageTask.newExample());
		order.Task.add(ESLTemplateTask.newExample());
		return order;
	}

}
