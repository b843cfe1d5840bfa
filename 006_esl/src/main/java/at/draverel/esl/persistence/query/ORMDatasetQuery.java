package at.draverel.esl.persistence.query;

import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.ORMDataset;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.record.Record;
import at.draverel.esl.persistence.transaction.ORMTransaction;

import java.util.List;

import org.hibernate.Query;

/**
 * Implementation of a query for an {@link ORMDataset}.
 *
 * Use getQuery and getCountQuery to formulate the query string (HQL) and an appropriate wrap for the search key. The record class is implicitly
 * set using the record class of the hosted dataset.
 *
 */
public abstract class ORMDatasetQuery<T extends Record,S> extends AbstractDatasetQuery<T,S> {

  /** The dataset. */
  protected final ORMDataset<T> dataset;

  private final String url;

  private final Class<S> parameterClass;
  private final boolean singleRecordExpected;

  /**
   * @param dataset
   *          Queried Dataset (required).
   * @param url
   *          Query url (required).
   * @param parameterClass
   *          Parameter class (required).
   * @throws at.draverel.esl.persistence.DatasetException
   *           Thrown if an error occurs in Dataset handling.
   */
  public ORMDatasetQuery(ORMDataset<T> dataset, String url, Class<S> parameterClass) throws DatasetException {
    // A query built this way does not expect a single record.
    this(dataset, url, parameterClass, false);
  }

  /**
   * @param dataset
   *          Queried Dataset (required).
   * @param url
   *          Query url (required).
   * @param parameterClass
   *          Parameter class (required).
   * @param singleRecordExpected
   *          Indicates that a single record is expected.
   * @throws at.draverel.esl.persistence.DatasetException
   *           Thrown if an error occurs in Dataset handling.
   */
  public ORMDatasetQuery(ORMDataset<T> dataset, String url, Class<S> parameterClass, boolean singleRecordExpected) throws DatasetException {
    super();
    this.dataset = dataset;
    this.url = url;
    this.parameterClass = parameterClass;
    this.singleRecordExpected = singleRecordExpected;
  }

  @Override
  public String getUrl() {
    return url;
  }

  @Override
  public Class<T> getRecordClass() {
    // The record class and custom fields come from the dataset, so subclasses only have to supply
    // the two queries.
    return dataset.getRecordClass();
  }

  @Override
  public List<String> getCustomFields() {
    return dataset.getCustomFields();
  }

  @Override
  public Class<S> getParameterClass() {
    return parameterClass;
  }

  @Override
  public boolean isSingleRecordExpected() {
    return singleRecordExpected;
  }

  /**
   * Creates the (paged) query.
   *
   * @param transaction
   *          Transaction (required).
   * @param queryRestriction
   *          Query restriction (required).
   * @return Query (not <code>null</code>).
   * @throws at.draverel.esl.persistence.DatasetException
   *           Thrown if an error occurs in Dataset handling.
   */
  protected abstract Query getQuery(ORMTransaction<?> transaction, QueryRestriction<S> queryRestriction) throws DatasetException;

  /**
   * Creates the query for counting the results.
   *
   * @param transaction
   *          Transaction (required).
   * @param queryRestriction
   *          Query restriction (required).
   * @return Query (not <code>null</code>).
   * @throws DatasetException
   *           Thrown if an error occurs in Dataset handling.
   */
  protected abstract Query getCountQuery(ORMTransaction<?> transaction, QueryRestriction<S> queryRestriction) throws DatasetException;

  @Override
  public QueryResult<T> getResult(QueryRestriction<S> queryRestriction, Transaction<?> transaction) throws DatasetException {
    ORMTransaction<?> ormTransaction = ORMTransaction.fromTransaction(transaction);

    // Paged results need two queries: one for the page itself and one count of all matches so the
    // caller can compute totals.
    if (queryRestriction.isPagedResults()) {
      // Page numbers start at zero. Page 2 with 25 per page skips 50 rows and returns rows 51 to
      // 75.
      Query query = getQuery(ormTransaction, queryRestriction)
          .setFirstResult(queryRestriction.getPage() * queryRestriction.getRecordsPerPage())
          .setMaxResults(queryRestriction.getRecordsPerPage());

      Query countQuery = getCountQuery(ormTransaction, queryRestriction);
      // The count query must return exactly one numeric value. Casting to Number accepts whatever
      // numeric type HQL or native SQL yields, and the value is narrowed to int.
      int totalRecords = ((Number) countQuery.uniqueResult()).intValue();

      List<T> results = ormTransaction.query(query, getRecordClass());
      return QueryResult.newPagedResult(results, totalRecords, queryRestriction.getPage(), queryRestriction.getRecordsPerPage());
    } else {
      // Unpaged: the whole result is returned and no count query runs.
      Query query = getQuery(ormTransaction, queryRestriction);
      List<T> results = ormTransaction.query(query, getRecordClass());

      return QueryResult.newUnpagedResult(results);
    }
  }

  @Override
  public int getCount(QueryRestriction<S> queryRestriction, Transaction<?> transaction) throws DatasetException {
    ORMTransaction<?> ormTransaction = ORMTransaction.fromTransaction(transaction);
    // The count goes through queryCount here, not through uniqueResult as in the paged branch.
    return ormTransaction.queryCount(getCountQuery(ormTransaction, queryRestriction));
  }
}
