/*
 * XML wrapper for a list of problems with an optional store id attribute; newExample returns a
 * sample holding one problem and leaves StoreId unset.
 */
package at.draverel.esl.type.wrapper.list;

import at.draverel.esl.type.wrapper.element.ESLProblem;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "ProblemList")
@XmlRootElement(name = "ProblemList")
public class ESLProblemList {

	/**
	 * The configured store id; null when none is set.
	 */
	@XmlAttribute
	public String StoreId;

	/**
	 * Each entry is written as a Problem element, and required marks it as mandatory in the
	 * generated schema.
	 */
	@XmlElement(name = "Problem", required = true)
	public List<ESLProblem> List;


	public static ESLProblemList newExample() {
		ESLProblemList result = new ESLProblemList();
		result.List = new ArrayList<ESLProblem>();
		result.List.add(ESLProblem.newExample());
		return result;
	}
}
