/*
 * Problem status that still runs the inherited count update but never reports itself active,
 * because isEnabled is fixed to false.
 */
package at.draverel.esl.core.problem;

import at.draverel.esl.persistence.query.DatasetQuery;
import at.draverel.esl.persistence.record.Commitable;
import at.draverel.toolkit.problem.ProblemSeverity;

public class AlwaysDisabledQueryProblemStatus<T extends Commitable> extends QueryProblemStatus<T> {

    public AlwaysDisabledQueryProblemStatus(DatasetQuery<T, Void> query, ProblemSeverity severity, ProblemIdentifier identifier, String messageTemplate, String propertyKey) {
        super(query, severity, identifier, messageTemplate, propertyKey);
    }

    public AlwaysDisabledQueryProblemStatus(DatasetQuery<T, Void> query, ProblemSeverity severity, ProblemIdentifier identifier, String messageTemplate) {
        // Without a property key, getPropertyKey returns null.
        super(query, severity, identifier, messageTemplate, null);
    }

    @Override
    public boolean isEnabled() {
        // The count is ignored here, so even a count of 5 leaves the status disabled.
        return false;
    }

}
