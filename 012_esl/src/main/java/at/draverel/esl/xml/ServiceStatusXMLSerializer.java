/*
 * Writes service statuses as DOM elements, with their name, string properties and problems, and
 * reads them back. The two-argument toXML builds a detached "service-status" element in a document
 * the caller supplies. The other writers create a fresh document through the shared XMLToolkit and
 * wrap either a single status, a "problems" list or a "ServiceStatusList" root. Both parsers
 * delegate to parseServiceStatusFromXML. It rebuilds a QueryProblem when query-url and
 * record-class are both present, and otherwise a MessageProblem. Exceptions raised while building
 * a status become SerializeException.
 */
package at.draverel.esl.xml;

import at.draverel.esl.core.ServiceStatus;
import at.draverel.esl.core.problem.QueryProblem;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.problem.MessageProblem;
import at.draverel.toolkit.problem.Problem;
import at.draverel.toolkit.problem.ProblemSeverity;
import at.draverel.toolkit.xml.SerializeException;
import at.draverel.toolkit.xml.XMLSerializer;
import at.draverel.toolkit.xml.XMLToolkit;

import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ServiceStatusXMLSerializer implements XMLSerializer<ServiceStatus> {

    private final XMLToolkit    xmlToolkit;

    public ServiceStatusXMLSerializer() throws InitializationException {

        super();
        xmlToolkit = new XMLToolkit();
    }

    /**
     * The element is created by the given document but not appended, so the caller must attach it;
     * the single-status and list writers below do so.
     */
    public Element toXML(final Document document, final ServiceStatus serviceStatus) {

        Element element = document.createElement("service-status");

        element.setAttribute("name", serviceStatus.getServiceName());

        addProperties(document, element, serviceStatus.getProperties());
        addProblems(document, element, serviceStatus.getProblems());

        return element;
    }

    public Document toXML(final ServiceStatus serviceStatus) {

        Document document = xmlToolkit.newDocument();
        document.appendChild(toXML(document, serviceStatus));

        return document;
    }

    /**
     * Writes bare problems under a "problems" root, using the same attributes as problems inside a
     * status.
     */
    public Document toXML(final Collection<Problem> problems) {

        Document document = xmlToolkit.newDocument();

        Element element = document.createElement("problems");

        addProblems(document, element, problems);
        document.appendChild(element);

        return document;
    }

    /**
     * parseServiceStatusListXML never checks the root name; it only collects the "service-status"
     * descendants.
     */
    public Document serviceStatusListToXML(final Collection<ServiceStatus> serviceStatusList) {

        Document document = xmlToolkit.newDocument();
        Element  root     = document.createElement("ServiceStatusList");

        for (ServiceStatus serviceStatus : serviceStatusList) {
            root.appendChild(toXML(document, serviceStatus));
        }

        document.appendChild(root);

        return document;
    }

    /**
     * Stores each key as an attribute and each value as the element's text content, in the map's
     * iteration order.
     */
    private void addProperties(final Document document, final Element element, final Map<String, String> properties) {

        for (Map.Entry<String, String> property : properties.entrySet()) {

            Element propertyElement = document.createElement("property");
            propertyElement.setAttribute("key", property.getKey());
            propertyElement.setTextContent(property.getValue());
            element.appendChild(propertyElement);
        }
    }

    /**
     * Severity is written with toString and read back with ProblemSeverity.valueOf, so the two
     * must produce matching text.
     */
    private void addProblems(final Document document, final Element element, final Collection<Problem> problems) {

        for (Problem problem : problems) {

            Element problemElement = document.createElement("problem");
            problemElement.setAttribute("severity", problem.getSeverity().toString());
            problemElement.setAttribute("identifier", problem.getIdentifier());
            problemElement.setAttribute("message", problem.getMessage());

            // Check if this is a query problem
            if (problem instanceof QueryProblem) {
                QueryProblem queryProblem = (QueryProblem) problem;
                problemElement.setAttribute("query-url", queryProblem.getQueryUrl());
                // Only the simple class name is stored, and the parser prefixes the record
                // package. For example, a class Foo in that package is written as "Foo" and
                // resolved again as "at.draverel.esl.persistence.record.Foo".
                problemElement.setAttribute("record-class", queryProblem.getRecordClass().getSimpleName());
            }

            element.appendChild(problemElement);
        }
    }

    /**
     * Parses the provided input stream and thereby creates a service status it finds.
     * 
     * @param xmlInputStream The input stream containing the xml service status.
     * @return The parsed service status.
     * @throws SerializeException since this operations involves de-serializing the input stream.
     */
    public ServiceStatus parseXML(final InputStream xmlInputStream) throws SerializeException {

        // Reading the stream happens outside the try, so only failures while building the status
        // from the root are wrapped below. If the root is a "ServiceStatusList", its name is ""
        // and the properties and problems of every nested status merge into one, because the
        // lookups search all descendants.
        Element        root = xmlToolkit.getDocumentRootFromInputStream(xmlInputStream);

        ServiceStatus serviceStatus;

        try {
            serviceStatus = parseServiceStatusFromXML(root);
        } catch (Exception exc) {
            throw new SerializeException(exc);
        }

        return serviceStatus;
    }

    /**
     * The first element that fails aborts the whole call with SerializeException; no partial list
     * is returned.
     */
    public Collection<ServiceStatus> parseServiceStatusListXML(final InputStream xmlInputStream) throws SerializeException {

        Collection<ServiceStatus> serviceStatusList = new ArrayList<ServiceStatus>();
        Element                   root              = xmlToolkit.getDocumentRootFromInputStream(xmlInputStream);

        // getElementsByTagName excludes the root itself, so a document whose root is a single
        // "service-status" element yields an empty list.
        NodeList                  nodeList          = root.getElementsByTagName("service-status");
        ServiceStatus             serviceStatus;

        for (int i = 0; i < nodeList.getLength(); i++) {

            Element serviceStatusElement = (Element) nodeList.item(i);
            try {
                serviceStatus = parseServiceStatusFromXML(serviceStatusElement);
            } catch (Exception exc) {
                throw new SerializeException(exc);
            }

            serviceStatusList.add(serviceStatus);
        }

        return serviceStatusList;
    }

    /**
     * Properties and problems are found among all descendants of the element; a repeated property
     * key is passed to setProperty again in document order.
     */
    private ServiceStatus parseServiceStatusFromXML(Element element) throws ParseException, ClassNotFoundException {

        ServiceStatus serviceStatus = new ServiceStatus(element.getAttribute("name"));

        // Add the properties
        NodeList properties = element.getElementsByTagName("property");

        for (int i = 0; i < properties.getLength(); i++) {

            Element property = (Element) properties.item(i);
            String  key      = property.getAttribute("key");
            String  value    = property.getTextContent();
            serviceStatus.setProperty(key, value);
        }

        // Add the problems
        NodeList problems = element.getElementsByTagName("problem");

        for (int i = 0; i < problems.getLength(); i++) {

            Element problem = (Element) problems.item(i);
            ProblemSeverity severity   = ProblemSeverity.valueOf(problem.getAttribute("severity"));
            String          identifier = problem.getAttribute("identifier");
            String          message    = problem.getAttribute("message");
            // DOM getAttribute returns "" for a missing attribute, which is why the test below
            // checks emptiness as well as null.
            String          queryUrl   = problem.getAttribute("query-url");
            String          recordClass= problem.getAttribute("record-class");

            // Both attributes are needed; if either one is missing, the entry becomes a
            // MessageProblem and the other value is dropped.
            if ((queryUrl != null) && !queryUrl.isEmpty()
                && (recordClass != null) && !recordClass.isEmpty()) {

                // The prefix is added only when the name is not already qualified. Class.forName
                // throws ClassNotFoundException for an unknown name, and the public parsers wrap
                // that.
                if(!recordClass.startsWith("at.draverel.esl.persistence.record.")){
                    recordClass = "at.draverel.esl.persistence.record." + recordClass;
                }
                // Query problem
                Problem p = new QueryProblem(severity,
                                             identifier,
                                             message,
                                             queryUrl,
                                             (Class) Class.forName(recordClass));
                serviceStatus.addProblem(p);
            } else {
                // Regular problem
                Problem p = new MessageProblem(severity, identifier, message);
                serviceStatus.addProblem(p);
            }

        }

        return serviceStatus;
    }
}
