/*
 * Wraps a toolkit Problem as an ESLProblem element carrying its identifier, severity and message.
 * createSoapProblem copies those three values, and ESLSoapServiceStatus calls it once per problem
 * when building its array.
 */
package at.draverel.esl.soap.xml;

import at.draverel.toolkit.problem.Problem;
import at.draverel.toolkit.problem.ProblemSeverity;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "ESLProblem")
@XmlRootElement(name = "ESLProblem")
public class ESLSoapProblem {

	@XmlElement(name="Identifier")
	public String identifier;
	@XmlElement(name="Severity")
	public ProblemSeverity severity;
	@XmlElement(name="Message")
	public String message;
	
	public static ESLSoapProblem createSoapProblem(Problem problem) {
		ESLSoapProblem soapProblem=new ESLSoapProblem();
		soapProblem.identifier=problem.getIdentifier();
		soapProblem.message=problem.getMessage();
		soapProblem.severity=problem.getSeverity();
		return soapProblem;
	}
}
