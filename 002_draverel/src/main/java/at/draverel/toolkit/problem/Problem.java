package at.draverel.toolkit.problem;

/**
 * Represents the skeleton for a problem
 */
public interface Problem
{

    /**
     * Returns the severity of the problem
     * @return the severity of the problem
     */
    ProblemSeverity getSeverity();

    /**
     * Returns the problem type identifier
     * @return the problem type identifier
     */
    String getIdentifier();

    /**
     * Returns the human readable message of the problem
     * @return the human readable message of the problem
     */
    String getMessage();

}
