/*
 * Converts a ServiceStatus into the ESLServiceStatus element. It carries the service name, the
 * property map, which ESLSoapServiceStatusProperties turns into parallel name and value arrays,
 * and the problems, turned into an array of ESLSoapProblem.
 */
package at.draverel.esl.soap.xml;

import at.draverel.esl.core.ServiceStatus;
import at.draverel.toolkit.problem.Problem;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "ESLServiceStatus")
@XmlRootElement(name = "ESLServiceStatus")
public class ESLSoapServiceStatus {
	@XmlElement(name = "ServiceName")
	public String serviceName;
	@XmlElement(name = "ServiceProperties")
	public ESLSoapServiceStatusProperties serviceStatusProperties;
	@XmlElement(name = "ServiceProblems")
	public ESLSoapProblem[] serviceStatusProblems;
	
	public static ESLSoapServiceStatus createSoapServiceStatus(ServiceStatus serviceStatus) {
		ESLSoapServiceStatus soapServiceStatus=new ESLSoapServiceStatus();
		// A null status yields an object whose fields all stay null, so the element is sent empty
		// instead of failing.
		if (serviceStatus!=null) {
			soapServiceStatus.serviceName=serviceStatus.getServiceName();
			soapServiceStatus.serviceStatusProperties=
				ESLSoapServiceStatusProperties.createSoapServiceStatusProperties(serviceStatus.getProperties());
			{
				int i=0;
				// The array is sized from the problem collection and filled in its iteration
				// order. For example, two problems land at indexes 0 and 1.
				soapServiceStatus.serviceStatusProblems=new ESLSoapProblem[serviceStatus.getProblems().size()];
				for (Problem problem:serviceStatus.getProblems()) {
					soapServiceStatus.serviceStatusProblems[i]=ESLSoapProblem.createSoapProblem(problem);
					i++;
				}
			}
		}
		return soapServiceStatus;
	}

}
