/*
 * Wraps a fixed Problem as a status that is always enabled and never re-queried, reporting the
 * problem's identifier as its property key and its message as its value.
 */
package at.draverel.esl.core.problem;

import at.draverel.esl.persistence.DatasetException;
import at.draverel.toolkit.problem.Problem;

public class PersistentProblemStatus implements ProblemStatus {

    private final Problem problem;

    public PersistentProblemStatus(Problem problem) {
        this.problem = problem;
    }

    @Override
    public Problem getProblem() {
        return this.problem;
    }

    @Override
    public String getPropertyKey() {
        return problem.getIdentifier();
    }

    @Override
    public String getValue() {
        return problem.getMessage();
    }

    /**
     * Nothing to refresh, so the wrapped problem's message never changes through this status.
     */
    @Override
    public void update() throws DatasetException {
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

}
