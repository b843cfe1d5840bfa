/*
 * Task that asks for a label image rendered from a named template plus a free-form XML content
 * element. newExample builds that content as a DOM Article element with Name and Price children
 * and hands its root element to the task.
 */
package at.draverel.esl.type.wrapper.task;

import at.draverel.esl.updatetask.TaskPriority;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.xml.XMLToolkit;

import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

@XmlType(name = "TemplateTask")
@XmlRootElement(name = "TemplateTask")
public class ESLTemplateTask extends ESLTask {

	@XmlAttribute
	public Integer Page;

	@XmlAttribute
	public Boolean Preload;

	@XmlAttribute
	public Boolean SkipOnEqualImage;

	@XmlAttribute(required = true)
	public String template;

	/**
	 * Any single element is accepted and kept as raw DOM, so its structure is not checked against
	 * a schema here.
	 */
	@XmlAnyElement
	public Element content;


	public static ESLTemplateTask newExample() throws InitializationException {
		XMLToolkit xmlToolkit = new XMLToolkit();
		Document doc = xmlToolkit.newDocument();

		Element article = doc.createElement("Article");
		Element e = doc.createElement("Name");
		e.setTextContent("Coca Cola");
		article.appendChild(e);
		e = doc.createElement("Price");
		e.setTextContent("0.65");
		article.appendChild(e);
		// Appending the article as the document root makes it the element that getDocumentElement
		// returns below.
		doc.appendChild(article);

		ESLTemplateTask template = new ESLTemplateTask();
		template.LabelId = "B1001C4A";
		template.ExternalId = 4711L;
		template.Page = 0;
		template.TaskPriority = at.draverel.esl.updatetask.TaskPriority.NORMAL;
		template.Preload = false;
		template.template = "template.xsl";
		template.content = doc.getDocumentElement();
		return template;
	}
}
