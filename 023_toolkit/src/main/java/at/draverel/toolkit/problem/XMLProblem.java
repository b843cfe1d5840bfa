/*
 * A MessageProblem that carries the XMLValidationElement it was raised for. Unlike the other
 * subclasses, the element comes first in the constructor, ahead of severity, identifier and
 * message.
 */
package at.draverel.toolkit.problem;

import at.draverel.toolkit.XMLValidationElement;

public class XMLProblem extends MessageProblem {

    private final XMLValidationElement element;

    public XMLProblem(final XMLValidationElement element, final ProblemSeverity severity, final String identifier, final String message) {
        super(severity, identifier, message);
        this.element = element;
    }

    public XMLValidationElement getValidationElement() {
        return this.element;
    }
}
