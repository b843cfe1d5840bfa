/*
 * Turns a parameterized dataset query into a parameterless one by fixing its search key at
 * construction. Metadata comes from the wrapped query, and the URL gains the key as a suffix.
 * getResult and getCount rebuild a restriction around the stored key before delegating.
 */
package at.draverel.esl.persistence.query;

import at.draverel.esl.configuration.Config;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.record.Commitable;

import java.util.List;

public class PredefinedDatasetQuery<T extends Commitable,S> extends AbstractDatasetQuery<T,Void> {

  private final DatasetQuery<T,S> query;
  private final S searchKey;

  public PredefinedDatasetQuery(DatasetQuery<T,S> query, S searchKey) {
    this.query = query;
    this.searchKey = searchKey;
  }

  @Override
  public String getUrl() {
    // Example: URL labeldetail/sensor/label with a key whose toString is ABC gives
    // labeldetail/sensor/label/abc. The key must be non-null.
    return query.getUrl() + "/" + searchKey.toString().toLowerCase();
  }

  @Override
  public Class<T> getRecordClass() {
    return query.getRecordClass();
  }

  @Override
  public List<String> getCustomFields() {
    return query.getCustomFields();
  }

  @Override
  public Class<Void> getParameterClass() {
    return Void.class;
  }

  @Override
  public boolean isSingleRecordExpected() {
    return query.isSingleRecordExpected();
  }

  @Override
  public QueryResult<T> getResult(QueryRestriction<Void> queryRestriction, Transaction<?> transaction) throws DatasetException {
    return query.getResult(wrapQueryRestriction(queryRestriction), transaction);
  }

  @Override
  public int getCount(QueryRestriction<Void> queryRestriction, Transaction<?> transaction) throws DatasetException {
    return query.getCount(wrapQueryRestriction(queryRestriction), transaction);
  }

  private QueryRestriction<S> wrapQueryRestriction(QueryRestriction<Void> queryRestriction) {
    // Only the page and records per page come from the caller's restriction. Its Void key is
    // discarded and replaced by the stored key, typed by the wrapped query's parameter class.
    return QueryRestriction.newSearchQuery(query.getParameterClass(), searchKey, queryRestriction.getPage(), queryRestriction.getRecordsPerPage(),
                                           Config.getRecordsPerPage());
  }
}
