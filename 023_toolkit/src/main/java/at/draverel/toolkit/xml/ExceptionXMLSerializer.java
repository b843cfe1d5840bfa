/*
 * Converts a Throwable into a DOM with one error element that carries the class, the message and
 * one stack-trace child per frame, and reads such XML back. Parsing cannot restore the original
 * exception type, so it returns a plain Throwable whose message joins the stored class name and
 * message. messageToXML builds a separate status-code document. All documents come from a
 * schema-less XMLToolkit, so parsing does no validation.
 */
package at.draverel.toolkit.xml;

import at.draverel.toolkit.InitializationException;

import java.io.InputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * XML serializer for exceptions.
 */
public class ExceptionXMLSerializer implements XMLSerializer<Throwable> {

    /**
     * Its constructor can throw InitializationException, which is why this class's constructor
     * must declare it.
     */
    private final XMLToolkit xmlToolkit = new XMLToolkit();

    public ExceptionXMLSerializer()
            throws InitializationException {
    }

    public Document toXML(Throwable exc) {
        Document document = xmlToolkit.newDocument();
        Element element = document.createElement("error");
        element.setAttribute("class", exc.getClass().getName());
        element.setAttribute("message", exc.getMessage());

        // Frames are written innermost first, and parseXML reads them back in the same document
        // order.
        for (StackTraceElement stackTrace : exc.getStackTrace()) {
            Element stackTraceElement = document.createElement("stack-trace");
            stackTraceElement.setAttribute("class", stackTrace.getClassName());
            stackTraceElement.setAttribute("method", stackTrace.getMethodName());
            stackTraceElement.setAttribute("file", stackTrace.getFileName());
            stackTraceElement.setAttribute("line", Integer.toString(stackTrace.getLineNumber()));
            element.appendChild(stackTraceElement);
        }

        document.appendChild(element);
        return document;
    }

    public Document messageToXML(int statusCode, String content) {
        Document document = xmlToolkit.newDocument();
        Element element = document.createElement("message");
        element.setAttribute("code", Integer.toString(statusCode));
        element.setTextContent(content);
        document.appendChild(element);
        return document;
    }

    public Throwable parseXML(InputStream inputStream)
            throws SerializeException {
        Element root = xmlToolkit.getDocumentRootFromInputStream(inputStream);

        String className = root.getAttribute("class");
        String message = root.getAttribute("message");
        NodeList stackTraceElements = root.getElementsByTagName("stack-trace");
        StackTraceElement[] stackTrace = new StackTraceElement[stackTraceElements.getLength()];

        for (int index = 0; index < stackTraceElements.getLength(); index++) {
            Element element = (Element) stackTraceElements.item(index);
            String declaringClass = element.getAttribute("class");
            String methodName = element.getAttribute("method");
            String fileName = element.getAttribute("file");
            // toXML always writes the line attribute, so negative frame values survive the round
            // trip; a missing attribute gives an empty string and a NumberFormatException.
            int lineNumber = Integer.parseInt(element.getAttribute("line"));

            stackTrace[index] = new StackTraceElement(declaringClass, methodName, fileName, lineNumber);
        }

        // For class java.io.IOException with message x, the rebuilt message is
        // "java.io.IOException: x".
        Throwable exc = new Throwable(className + ": " + message);
        exc.setStackTrace(stackTrace);
        return exc;
    }
}
