/*
 * Contract for one reportable problem: a key and value pair, a refresh step run inside a dataset
 * transaction, and whether the problem is currently active.
 */
package at.draverel.esl.core.problem;

import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.toolkit.problem.Problem;

public interface ProblemStatus {

    public Problem getProblem();

    public String getPropertyKey();

    public String getValue();

    public void update(Transaction<?> transaction) throws DatasetException;

    public boolean isEnabled();
}
