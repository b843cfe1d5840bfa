package at.draverel.esl.template;

import at.draverel.toolkit.ExceptionElement;
import at.draverel.toolkit.ExecutionStatus;
import at.draverel.toolkit.ExecutionStatusElement;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class offers the possibility to register custom
 * {@link TemplateUtils}.
 *
 */
public class TemplateUtilsFactory {

    /**
     * A set, so registering the same instance twice has no effect. Iteration order is not defined,
     * so if two utils share a method name and count, which one runs is not defined either.
     */
    private final Set<TemplateUtils> utils;

    /**
     * Constructs a new {@link TemplateUtilsFactory}.
     */
    public TemplateUtilsFactory() {
        utils = new HashSet<>();
    }

    /**
     * Use this method to register a {@link TemplateUtils} class.
     *
     * @param templateUtils is the template utilities class to register.
     */
    public void registerTemplateUtils(TemplateUtils templateUtils) {
        utils.add(templateUtils);
    }

    /**
     * Use this method to unregister a {@link TemplateUtils} class.
     *
     * @param templateUtils is the template utilities class to remove.
     */
    public void unregisterTemplateUtils(TemplateUtils templateUtils) {
        utils.remove(templateUtils);
    }

    /**
     * Applies the registered {@link TemplateUtils}.
     *
     * @param root   is the node where to apply the template functions.
     * @param status is an optional {@link ExecutionStatus} object. A log container that collects eventually occurred exceptions during rendering.
     */
    public void applyUtils(Element root, ExecutionStatus status) {
        if (root != null) {
            // The list is live and in document order. Each replacement removes the element from
            // it, which is what ends the loop.
            NodeList utilNodeList = root.getElementsByTagName("utils");

            while (utilNodeList.getLength() > 0) {
                // Takes the last element first. Descendants follow their ancestors in document
                // order, so inner utils elements are replaced before the enclosing one reads its
                // text content.
                Element utilElement = (Element) utilNodeList.item(utilNodeList.getLength() - 1);

                try {
                    String returnValue = callMethod(utilElement);

                    if (returnValue != null) {
                        utilElement.getParentNode().replaceChild(root.getOwnerDocument().createTextNode(returnValue), utilElement);
                    } else {
                        // A null return keeps the element's own text in place of the element.
                        utilElement.getParentNode().replaceChild(root.getOwnerDocument().createTextNode(utilElement.getTextContent()), utilElement);
                    }
                } catch (Exception exc) {
                    if (status != null) {
                        status.addElement(new ExceptionElement(exc));
                    }
                    // The element is still replaced on failure. Otherwise it would stay in the
                    // live list and the loop would never end.
                    utilElement.getParentNode().replaceChild(root.getOwnerDocument().createTextNode(utilElement.getTextContent()), utilElement);
                }
            }
        }
    }

    /**
     * Calls the specified method
     *
     * @param utilElement is the utility element to read the parameters from.
     * @return the method's return value.
     * @throws Exception if an exception occurs during method invocation.
     */
    private String callMethod(Element utilElement) throws Exception {
        if (utilElement.hasAttribute("method") == false) {
            throw new IllegalArgumentException("No method specified for template utils.");
        }

        String methodString = utilElement.getAttribute("method");
        String parameterString = utilElement.getTextContent();

        List<String> arguments = parseArguments(utilElement);

        Method alternativeMethod = null;

        // Non-empty text content becomes the first argument, ahead of arg1, arg2 and so on.
        // Example: text "x" with arg1="a" calls method(x, a).
        if (parameterString != null && !parameterString.isEmpty()) {
            arguments.add(0, parameterString);
        }

        for (TemplateUtils templateUtils : utils) {
            try {
                // getMethods returns only public methods, including inherited ones, so util
                // methods must be public.
                Method[] methods = templateUtils.getClass().getMethods();

                for (Method method : methods) {
                    // Matching uses name and parameter count only, and every argument is a String.
                    // The first match in array order is invoked, and its result is returned at
                    // once.
                    if (method.getName().equals(methodString) && method.getParameterTypes().length == arguments.size()) {
                        Object returnObject = method.invoke(templateUtils, arguments.toArray());

                        return returnObject != null ? returnObject.toString() : null;
                    } else if (method.getName().equals(methodString)) {
                        // Remembers a same-named method with another parameter count so the error
                        // below can report that count.
                        alternativeMethod = method;
                    }
                }
            } catch (Exception exc) {
                // Falls back to the cause's message when the exception has none of its own.
                String message = exc.getMessage() != null ? exc.getMessage() : exc.getCause().getMessage();
                throw new Exception("Could not invoke method " + methodString + ". " + message);
            }
        }

        if (alternativeMethod != null) {
            throw new IllegalArgumentException(String.format("The method %s takes %d parameter(s) and is not applicable with %d parameter(s)", methodString, alternativeMethod.getParameterTypes().length, arguments.size()));
        } else {
            throw new IllegalArgumentException("Method " + methodString + " not found");
        }
    }

    /**
     * Parses the utils element for parameters.
     *
     * @param utilElement is the utils element to read the parameters from.
     * @return a list of strings holding the arguments.
     */
    private List<String> parseArguments(Element utilElement) {
        boolean hasFurtherArguments = true;
        // Arguments are read from arg1 upward and stop at the first missing number. Example: arg1
        // and arg3 without arg2 yield only arg1.
        int argNumber = 1;

        List<String> arguments = new ArrayList<>();

        while (hasFurtherArguments == true) {
            String argumentName = "arg" + String.valueOf(argNumber);
            if (utilElement.hasAttribute(argumentName) == true) {
                arguments.add(utilElement.getAttribute(argumentName));
                argNumber++;
            } else {
                hasFurtherArguments = false;
            }
        }

        return arguments;
    }
}
