/*
 * Base for paged XML list responses: the five int attributes carry the paging counters, and each
 * concrete subclass adds its own public field named List holding the elements. newExample builds a
 * one-element sample of any such subclass by reflection, so the subclass needs a public
 * no-argument constructor and a declared field called exactly List; otherwise the reflective
 * exception is wrapped in a RuntimeException.
 */
package at.draverel.esl.type.wrapper.list;

import java.lang.reflect.Field;
import java.util.Collections;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "PagedResult")
@XmlRootElement(name = "PagedResult")
public abstract class ESLPagedResult {

	@XmlAttribute(required = true)
	public int records;

	@XmlAttribute(required = true)
	public int totalRecords;

	@XmlAttribute(required = true)
	public int totalPages;

	@XmlAttribute(required = true)
	public int page;

	@XmlAttribute(required = true)
	public int recordsPerPage;


	@SuppressWarnings("unchecked")
	public static <R extends ESLPagedResult, E> R newExample(Class<R> clazz, Object example) {
		try {
			R result = clazz.newInstance();
			result.records = 1;
			result.recordsPerPage = 1;
			result.totalRecords = 1;
			result.totalPages = 1;
			result.page = 0;
			Field element = clazz.getDeclaredField("List");
			element.set(result, Collections.singletonList(example));
			return result;
		} catch(RuntimeException exc) {
			throw exc;
		} catch(Exception exc) {
			throw new RuntimeException(exc);
		}
	}

}
