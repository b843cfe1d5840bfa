/*
 * Contract pairing a problem with a property key and value; update may refresh that state, and
 * isEnabled tells whether the problem currently applies.
 */
package at.draverel.esl.core.problem;

import at.draverel.esl.persistence.DatasetException;
import at.draverel.toolkit.problem.Problem;

public interface ProblemStatus {
    Problem getProblem();

    String getPropertyKey();

    String getValue();

    void update() throws DatasetException;

    boolean isEnabled();

}
