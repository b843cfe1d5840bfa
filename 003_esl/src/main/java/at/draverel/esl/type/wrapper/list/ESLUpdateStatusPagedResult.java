/*
 * Paged result for update statuses, written as UpdateStatus elements; newExample passes this class
 * and one sample status to the base builder, which sets records, recordsPerPage, totalRecords and
 * totalPages to 1 and page to 0.
 */
package at.draverel.esl.type.wrapper.list;

import at.draverel.esl.type.wrapper.element.ESLUpdateStatus;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "UpdateStatusPagedResult")
@XmlRootElement(name = "UpdateStatusPagedResult")
public class ESLUpdateStatusPagedResult extends ESLPagedResult {

	@XmlElement(name = "UpdateStatus", required = true)
	public List<ESLUpdateStatus> List;


	public static ESLUpdateStatusPagedResult newExample() {
		return newExample(ESLUpdateStatusPagedResult.class, ESLUpdateStatus.newExample());
	}

}
