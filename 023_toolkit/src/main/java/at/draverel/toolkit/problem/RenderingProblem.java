/*
 * A MessageProblem that also records the integer field id it concerns, stored as given.
 */
package at.draverel.toolkit.problem;

public class RenderingProblem extends MessageProblem {

    private final int fieldId;

    public RenderingProblem(final ProblemSeverity severity, final String identifier, final String message, final int fieldId) {
        super(severity, identifier, message);
        this.fieldId = fieldId;
    }

    public int getFieldId() {
        return fieldId;
    }
}
