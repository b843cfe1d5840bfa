/*
 * Problem status that inverts the base rule: it becomes active when the unpaged query count is
 * zero, for conditions where finding no records is the problem.
 */
package at.draverel.esl.core.problem;

import at.draverel.esl.persistence.query.DatasetQuery;
import at.draverel.esl.persistence.record.Commitable;
import at.draverel.toolkit.problem.ProblemSeverity;

public class CountEqualZeroQueryProblemStatus<T extends Commitable> extends QueryProblemStatus<T> {

    public CountEqualZeroQueryProblemStatus(DatasetQuery<T, Void> query, ProblemSeverity severity, ProblemIdentifier identifier, String messageTemplate, String propertyKey) {
        super(query, severity, identifier, messageTemplate, propertyKey);
    }

    public CountEqualZeroQueryProblemStatus(DatasetQuery<T, Void> query, ProblemSeverity severity, ProblemIdentifier identifier, String messageTemplate) {
        super(query, severity, identifier, messageTemplate, null);
    }

    @Override
    public boolean isEnabled() {
        // The count is 0 before the first update call, so a fresh instance reports enabled until
        // update runs.
        return getCount() == 0;
    }

}
