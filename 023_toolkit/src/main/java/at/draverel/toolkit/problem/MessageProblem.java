/*
 * An immutable Problem holding a severity, an identifier and a message. The static factories fix
 * the severity to ERROR, WARNING or INFO, and the subclasses add location details such as a field,
 * a table cell or an XML element.
 */
package at.draverel.toolkit.problem;

public class MessageProblem implements Problem {

    private final ProblemSeverity severity;
    private final String identifier;
    private final String message;



    public static MessageProblem createError(final String identifier, final String message) {
        return new MessageProblem(ProblemSeverity.ERROR, identifier, message);
    }

    public static MessageProblem createWarning(final String identifier, final String message) {
        return new MessageProblem(ProblemSeverity.WARNING, identifier, message);
    }

    public static MessageProblem createInfo(final String identifier, final String message) {
        return new MessageProblem(ProblemSeverity.INFO, identifier, message);
    }

    /**
     * Accepts any severity and stores all three arguments as given, without null checks.
     */
    public MessageProblem(final ProblemSeverity severity, final String identifier, final String message) {
        this.severity = severity;
        this.identifier = identifier;
        this.message = message;
    }

    public ProblemSeverity getSeverity() {
        return this.severity;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getMessage() {
        return message;
    }

}
