/*
 * A read-only view of a reported problem: its identifier, severity and message.
 */
package at.draverel.toolkit.problem;

public interface Problem {

    String getIdentifier();
    ProblemSeverity getSeverity();
    String getMessage();
}
