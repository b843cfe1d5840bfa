/*
 * A Problem that also carries the URL and record class of the query it came from; severity,
 * identifier, URL and class are fixed, while the message can be replaced later.
 */
package at.draverel.esl.core.problem;

import at.draverel.esl.persistence.record.Commitable;
import at.draverel.toolkit.problem.Problem;
import at.draverel.toolkit.problem.ProblemSeverity;

public class QueryProblem implements Problem {

    private final ProblemSeverity severity;
    private final String identifier;
    private final String queryUrl;
    private final Class<? extends Commitable> recordClass;
    /**
     * Not final because updateMessage rewrites it; both accessors are synchronized, so a message
     * set on one thread is seen by readers on another.
     */
    private String message;

    public QueryProblem(ProblemSeverity severity, String identifier, String message, String queryUrl, Class<? extends Commitable> recordClass) {
        this.severity = severity;
        this.identifier = identifier;
        this.message = message;
        this.queryUrl = queryUrl;
        this.recordClass = recordClass;
    }

    @Override
    public ProblemSeverity getSeverity() {
        return severity;
    }

    @Override
    public String getIdentifier() {
        return identifier;
    }

    @Override
    public synchronized String getMessage() {
        return message;
    }

    public String getQueryUrl() {
        return queryUrl;
    }

    public Class<? extends Commitable> getRecordClass() {
        return recordClass;
    }

    /**
     * Protected access also opens it to QueryProblemStatus in the same package, which calls it
     * after every count update.
     */
    protected synchronized void updateMessage(String message) {
        this.message = message;
    }

}
