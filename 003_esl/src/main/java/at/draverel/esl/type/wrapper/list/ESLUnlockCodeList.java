/*
 * XML list of unlock codes that converts in both directions: newExample builds a one-entry sample,
 * and toUnlockCodes turns each entry back into a domain UnlockCode in list order.
 */
package at.draverel.esl.type.wrapper.list;

import at.draverel.esl.core.security.UnlockCode;
import at.draverel.esl.type.wrapper.element.ESLUnlockCode;
import at.draverel.toolkit.xml.SerializeException;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "UnlockCodeList")
@XmlRootElement(name = "UnlockCodeList")
public class ESLUnlockCodeList {

	@XmlElement(name = "UnlockCode", required = true)
	public List<ESLUnlockCode> List;

	public static ESLUnlockCodeList newExample() {
		ESLUnlockCodeList result = new ESLUnlockCodeList();
		result.List = new ArrayList<ESLUnlockCode>();
		result.List.add(ESLUnlockCode.newExample());
		return result;
	}

	/**
	 * Requires List to be non-null, or size() throws NullPointerException; the first entry whose
	 * conversion throws SerializeException aborts the whole call, and no partial list is returned.
	 */
	public List<UnlockCode> toUnlockCodes() throws SerializeException {
		List<UnlockCode> list = new ArrayList<UnlockCode>(List.size());
		for (ESLUnlockCode eslUc : List) {
			list.add(eslUc.toUnlockCode());
		}
		return list;
	}

}
