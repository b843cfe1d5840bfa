/*
 * Problem status backed by a dataset query. update counts all matching records and rewrites the
 * problem message from the template, and the other methods report that count. Until update first
 * runs, the count is 0 and the message is null.
 */
package at.draverel.esl.core.problem;

import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.query.DatasetQuery;
import at.draverel.esl.persistence.query.QueryRestriction;
import at.draverel.esl.persistence.record.Commitable;
import at.draverel.toolkit.problem.MessageProblem;
import at.draverel.toolkit.problem.Problem;
import at.draverel.toolkit.problem.ProblemSeverity;

public abstract class QueryProblemStatus<T extends Commitable> implements ProblemStatus {

    private final QueryProblem problem;
    private final DatasetQuery<T, Void> query;
    
    private final String messageTemplate;
    private final String propertyKey;

    private int count;
    
    public QueryProblemStatus(DatasetQuery<T, Void> query, ProblemSeverity severity, ProblemIdentifier identifier, String messageTemplate, String propertyKey) {
        // The message starts as null and only update fills it in. The identifier is the enum
        // constant name, taken through toString.
        this.problem = new QueryProblem(severity, identifier.toString(), null, query.getUrl(), query.getRecordClass());
        this.query = query;
        this.propertyKey = propertyKey;
        this.messageTemplate = messageTemplate;
    }

    @Override
    public Problem getProblem() {
        // With nothing found, a plain MessageProblem copy is returned, without the query URL and
        // record class that QueryProblem carries.
        if(count == 0) {
            return new MessageProblem(problem.getSeverity(), problem.getIdentifier(), problem.getMessage());
        } else {
            return problem;
        }
    }
    
    @Override
    public String getPropertyKey() {
        return propertyKey;
    }

    @Override
    public String getValue() {
        return Integer.toString(count);
    }
    
    @Override
    public void update() throws DatasetException {
        count = query.getCount(QueryRestriction.newUnpagedQuery());
        // The count is the template's only argument, so a template of "%d offline" with a count of
        // 3 yields "3 offline".
        problem.updateMessage(String.format(messageTemplate, count));
    }
    
    @Override
    public boolean isEnabled() {
        return count > 0;
    }

    public DatasetQuery<T, Void> getQuery() {
        return query;
    }
    
    public int getCount() {
        return count;
    }

}
