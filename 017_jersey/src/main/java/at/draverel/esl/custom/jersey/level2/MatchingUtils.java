/*
 * Converts a paged query result of MatchingRecord rows into one of Matching values by calling
 * toMatching on each record in order. The total record count, page and page size are carried over
 * unchanged.
 */
package at.draverel.esl.custom.jersey.level2;

import at.draverel.esl.persistence.query.QueryResult;
import at.draverel.esl.persistence.record.MatchingRecord;
import at.draverel.esl.type.Matching;

import java.util.ArrayList;
import java.util.List;

public class MatchingUtils {
    
    public static QueryResult<Matching> toMatchings (QueryResult<MatchingRecord> queryResult) {
        List<Matching> matchings = new ArrayList<Matching>(queryResult.getRecords().size());
        for (MatchingRecord record : queryResult.getRecords()) {
            matchings.add(record.toMatching());
        }
        return QueryResult.newPagedResult(matchings, queryResult.getTotalRecords(), queryResult.getPage(), queryResult.getRecordsPerPage());
    }

}
