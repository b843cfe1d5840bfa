/*
 * Exposes the processing component's current scheduled task count as a one-record query result.
 * getResult reads the count at call time and wraps it in an IntegerRecord. It ignores the
 * restriction and transaction, so paging has no effect.
 */
package at.draverel.esl.persistence.query;

import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.annotation.Serialize;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.server.ESLProcessingImpl;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

/** Query for the number of scheduled tasks. */
public class ScheduledTaskCountQuery implements DatasetQuery<ScheduledTaskCountQuery.IntegerRecord, Void> {

  /**
   * Source of the count, read on every getResult call.
   */
  private final ESLProcessingImpl processing;

  /** @param processing {@link ESLProcessingImpl} (required). */
  public ScheduledTaskCountQuery(ESLProcessingImpl processing) {
    this.processing = processing;
  }

  @Override
  public String getUrl() {
    return "scheduledtaskcount";
  }

  @Override
  public Class<IntegerRecord> getRecordClass() {
    return IntegerRecord.class;
  }

  @Override
  public List<String> getCustomFields() {
    return Collections.emptyList();
  }

  @Override
  public Class<Void> getParameterClass() {
    return Void.class;
  }

  @Override
  public boolean isSingleRecordExpected() {
    return true;
  }

  @Override
  public QueryResult<IntegerRecord> getResult(QueryRestriction<Void> queryRestriction, Transaction<?> transaction) throws DatasetException {
    // Each call builds a fresh record and list, and nothing is cached between calls.
    return QueryResult.newUnpagedResult(Lists.newArrayList(new IntegerRecord(processing.getScheduledTaskCount())));
  }

  @Override
  public int getCount(QueryRestriction<Void> queryRestriction, Transaction<?> transaction) throws DatasetException {
    // Fixed at one because getResult always returns exactly one record, matching
    // isSingleRecordExpected.
    return 1;
  }


  /**
   * Mutable holder whose only serialized property is the value.
   */
  public class IntegerRecord {

    private int value;

    public IntegerRecord(int value) {
      this.value = value;
    }

    public IntegerRecord() {

    }

    @Serialize
    public int getValue() {
      return this.value;
    }

    public void setValue(final int value) {
      this.value = value;
    }

  }
}
