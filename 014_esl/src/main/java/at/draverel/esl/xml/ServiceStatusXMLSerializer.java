/*
 * Converts a ServiceStatus, meaning its name, string properties and problems, into DOM elements
 * and back, and can also wrap a bare problem collection in a problems document. addProperties and
 * addProblems are shared by both writers and append children to whatever element they are given.
 * Query problems carry two extra attributes, and on reading, their presence decides which Problem
 * type is rebuilt. Parsing reads the root's name attribute and then every property and problem
 * element found below it.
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
import java.util.Collection;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ServiceStatusXMLSerializer implements XMLSerializer<ServiceStatus> {

	private final XMLToolkit xmlToolkit;

	public ServiceStatusXMLSerializer() throws InitializationException {
		xmlToolkit = new XMLToolkit();
	}

	/**
	 * Creates a &lt;service-status&gt; element containing the given status for
	 * the specified document and returns it without appending it.
	 */
	public Element toXML(Document document, ServiceStatus serviceStatus) {
		Element element = document.createElement("service-status");
		element.setAttribute("name", serviceStatus.getServiceName());

		// Properties are appended before problems, but the parser looks up each kind by tag name,
		// so it does not rely on this order.
		addProperties(document, element, serviceStatus.getProperties());
		addProblems(document, element, serviceStatus.getProblems());

		return element;
	}

	/**
	 * Creates a new XML document containing a &lt;service-status&gt; element
	 * representing the specified status.
	 */
	public Document toXML(ServiceStatus serviceStatus) {
		Document document = xmlToolkit.newDocument();
		document.appendChild(toXML(document, serviceStatus));

		return document;
	}

	/**
	 * Creates a new XML document containing a &lt;problems&gt; element
	 * representing the given problems.
	 */
	public Document toXML(Collection<Problem> problems) {
		Document document = xmlToolkit.newDocument();

		Element element = document.createElement("problems");
		addProblems(document, element, problems);
		document.appendChild(element);

		return document;
	}

	private void addProperties(Document document, Element element,
			Map<String, String> properties) {
		for (Map.Entry<String, String> property : properties.entrySet()) {
			Element propertyElement = document.createElement("property");
			propertyElement.setAttribute("key", property.getKey());
			// The value goes into the element text rather than an attribute, and
			// parseServiceStatusFromXML reads it back with getTextContent.
			propertyElement.setTextContent(property.getValue());

			element.appendChild(propertyElement);
		}
	}

	private void addProblems(Document document, Element element,
			Collection<Problem> problems) {
		for (Problem problem : problems) {
			Element problemElement = document.createElement("problem");
			problemElement.setAttribute("severity", problem.getSeverity()
					.toString());
			problemElement.setAttribute("identifier", problem.getIdentifier());
			problemElement.setAttribute("message", problem.getMessage());

			// Only QueryProblem instances get query-url and record-class; without both of them,
			// parsing rebuilds the entry as a MessageProblem.
			if (problem instanceof QueryProblem) {
				QueryProblem queryProblem = (QueryProblem) problem;

				problemElement.setAttribute("query-url",
						queryProblem.getQueryUrl());
				problemElement.setAttribute("record-class", queryProblem
						.getRecordClass().getSimpleName());
			}

			element.appendChild(problemElement);
		}
	}

	public ServiceStatus parseXML(InputStream xmlInputStream)
			throws SerializeException {
		// A SerializeException from reading the stream propagates as is. Any exception raised
		// while building the status, such as ClassNotFoundException for an unknown record class,
		// is wrapped in a new SerializeException.
		Element root = xmlToolkit.getDocumentRootFromInputStream(xmlInputStream);

		try {
			return parseServiceStatusFromXML(root);
		}

		catch (Exception exc) {
			throw new SerializeException(exc);
		}
	}

	private ServiceStatus parseServiceStatusFromXML(Element element)
			throws ParseException, ClassNotFoundException {
		ServiceStatus serviceStatus = new ServiceStatus(
				element.getAttribute("name"));

		// getElementsByTagName matches descendants at any depth, not only direct children, in
		// document order. setProperty is called once for each matching element.
		NodeList properties = element.getElementsByTagName("property");
		for (int index = 0; index < properties.getLength(); ++index) {
			Element propertyElement = (Element) properties.item(index);
			String key = propertyElement.getAttribute("key");
			String value = propertyElement.getTextContent();

			serviceStatus.setProperty(key, value);
		}

		NodeList problems = element.getElementsByTagName("problem");
		for (int index = 0; index < problems.getLength(); ++index) {
			Element problemElement = (Element) problems.item(index);
			// The severity text must be accepted by ProblemSeverity.valueOf; whatever that call
			// throws on other text ends up wrapped by parseXML.
			ProblemSeverity severity = ProblemSeverity.valueOf(problemElement
					.getAttribute("severity"));
			String identifier = problemElement.getAttribute("identifier");
			String message = problemElement.getAttribute("message");
			String queryUrl = problemElement.getAttribute("query-url");
			String recordClass = problemElement.getAttribute("record-class");

			// A QueryProblem is rebuilt only when both attributes are present and non-empty. For
			// example, a problem with a query-url but no record-class becomes a MessageProblem,
			// and its url is not kept.
			if (queryUrl != null && !queryUrl.isEmpty() && recordClass != null
					&& !recordClass.isEmpty()) {
				// The writer stores only the simple class name, so the record package is put back
				// here. Example: "Foo" becomes "at.draverel.esl.persistence.record.Foo".
				// Names already in that package are left unchanged.
				if (!recordClass
						.startsWith("at.draverel.esl.persistence.record.")) {
					recordClass = "at.draverel.esl.persistence.record."
							+ recordClass;
				}

				Problem problem = new QueryProblem(severity, identifier,
						message, queryUrl, (Class) Class.forName(recordClass));
				serviceStatus.addProblem(problem);
			}

			else {
				Problem problem = new MessageProblem(severity, identifier,
						message);
				serviceStatus.addProblem(problem);
			}
		}

		return serviceStatus;
	}

}
