/*
 * Paged result for templates, written as Template elements; the example comes from the base class
 * builder, which looks up the List field by name, so renaming that field breaks newExample at run
 * time.
 */
package at.draverel.esl.type.wrapper.list;

import at.draverel.esl.type.wrapper.element.ESLTemplate;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "TemplatePagedResult")
@XmlRootElement(name = "TemplatePagedResult")
public class ESLTemplatePagedResult extends ESLPagedResult {

	@XmlElement(name = "Template", required = true)
	public List<ESLTemplate> List;


	public static ESLTemplatePagedResult newExample() {
		return newExample(ESLTemplatePagedResult.class, ESLTemplate.newExample());
	}

}
