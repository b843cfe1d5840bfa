/*
 * Problem status that is active when the query found at least one record, spelling out the same
 * rule the base class uses by default.
 */
package at.draverel.esl.core.problem;

import at.draverel.esl.persistence.query.DatasetQuery;
import at.draverel.esl.persistence.record.Commitable;
import at.draverel.toolkit.problem.ProblemSeverity;

public class CountGreaterZeroQueryProblemStatus<T extends Commitable> extends QueryProblemStatus<T> {

    public CountGreaterZeroQueryProblemStatus(DatasetQuery<T, Void> query, ProblemSeverity severity, ProblemIdentifier identifier, String messageTemplate, String propertyKey) {
        super(query, severity, identifier, messageTemplate, propertyKey);
    }

    public CountGreaterZeroQueryProblemStatus(DatasetQuery<T, Void> query, ProblemSeverity severity, ProblemIdentifier identifier, String messageTemplate) {
        super(query, severity, identifier, messageTemplate, null);
    }

    @Override
    public boolean isEnabled() {
        // With a count of 1 or more, getProblem also returns the query-backed problem rather than
        // a plain message problem.
        return getCount() > 0;
    }

}
