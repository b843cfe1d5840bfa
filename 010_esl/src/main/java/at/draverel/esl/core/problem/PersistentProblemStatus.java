/*
 * Reports a fixed problem as a status that is always enabled; the key and value come straight from
 * the wrapped problem's identifier and message.
 */
package at.draverel.esl.core.problem;

import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.toolkit.problem.Problem;

public class PersistentProblemStatus implements ProblemStatus{

    private final Problem problem;

    public PersistentProblemStatus(Problem problem) {
        this.problem = problem;
    }

    @Override
    public Problem getProblem() {
        return problem;
    }

    @Override
    public String getPropertyKey() {
        return problem.getIdentifier();
    }

    @Override
    public String getValue() {
        return problem.getMessage();
    }

    @Override
    public void update(Transaction<?> transaction) throws DatasetException {
        // no update
    }

    /**
     * Always true, so the problem stays reported for as long as this status object exists.
     */
    @Override
    public boolean isEnabled() {
        return true;
    }
}
