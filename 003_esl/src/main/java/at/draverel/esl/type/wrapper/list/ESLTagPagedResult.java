/*
 * Paged result for tags, written as Tag elements next to the paging attributes; newExample
 * delegates to the shared reflective builder, which finds this field by its name List and puts one
 * sample tag in it.
 */
package at.draverel.esl.type.wrapper.list;

import at.draverel.esl.type.wrapper.element.ESLTag;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "TagPagedResult")
@XmlRootElement(name = "TagPagedResult")
public class ESLTagPagedResult extends ESLPagedResult {

	@XmlElement(name = "Tag", required = true)
	public List<ESLTag> List;


	public static ESLTagPagedResult newExample() {
		return newExample(ESLTagPagedResult.class, ESLTag.newExample());
	}

}
