/*
 * A query-backed problem status that is enabled exactly when the counted query result is empty,
 * the reverse of the base class rule.
 */
package at.draverel.esl.core.problem;

import at.draverel.esl.persistence.query.DatasetQuery;
import at.draverel.esl.persistence.record.Commitable;
import at.draverel.toolkit.problem.ProblemSeverity;

public class CountEqualZeroQueryProblemStatus<T extends Commitable> extends QueryProblemStatus<T> {

    public CountEqualZeroQueryProblemStatus(DatasetQuery<T, Void> query, ProblemSeverity severity, String identifier, String messageTemplate, String propertyKey) {
        super(query, severity, identifier, messageTemplate, propertyKey);
    }

    public CountEqualZeroQueryProblemStatus(DatasetQuery<T, Void> query, ProblemSeverity severity, String identifier, String messageTemplate) {
        super(query, severity, identifier, messageTemplate, null);
    }

    @Override
    public boolean isEnabled() {
        // Before the first update the count is still 0, so a fresh instance already reports
        // enabled.
        return this.getCount() == 0;
    }

}
