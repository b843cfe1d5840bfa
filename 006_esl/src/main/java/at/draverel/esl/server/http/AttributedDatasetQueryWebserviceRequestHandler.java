/*
 * Serves dataset queries that take a search key from the URL, answering with XML record lists or
 * counts. It reuses the base class's transaction and serialization flow and only adds key-bearing
 * routes and a search restriction. The key's type comes from the query's parameter class.
 */
package at.draverel.esl.server.http;

import at.draverel.esl.configuration.Config;
import at.draverel.esl.persistence.query.DatasetQuery;
import at.draverel.esl.persistence.query.QueryRestriction;
import at.draverel.esl.type.TypeFactory;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.http.HttpRequestMethod;
import at.draverel.toolkit.http.Route;
import at.draverel.toolkit.http.WebserviceRequest;
import at.draverel.toolkit.http.WebserviceResponse;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;

import org.hibernate.SessionFactory;

@Route(route = "/service")
public class AttributedDatasetQueryWebserviceRequestHandler<T, S> extends BaseDatasetQueryWebserviceRequestHandler<T, S> {
  static ESLLogger logger = ESLLogger.getLogger(AttributedDatasetQueryWebserviceRequestHandler.class);
  /**
   * Target type for converting the URL key into the query's search parameter. It is read from the
   * query once, at construction.
   */
  private final Class<S> parameterClass;

  public AttributedDatasetQueryWebserviceRequestHandler(DatasetQuery<T, S> query, SessionFactory sessionFactory) throws InitializationException {
    super(query, sessionFactory);
    this.parameterClass = query.getParameterClass();
  }

  /**
   * Overridden only to attach a second route with a :key segment; the work is done by the base
   * method. The pattern ".+" accepts any non-empty key.
   */
  @Override
  @Route(method = HttpRequestMethod.GET, route = ":query/:key.xml", pattern = ".+")
  public void queryRecords(WebserviceRequest request, WebserviceResponse response) throws Exception {
    super.queryRecords(request, response);
  }

  /**
   * Same delegation as queryRecords, with the count route extended by a :key segment.
   */
  @Override
  @Route(method = HttpRequestMethod.GET, route = ":query/count/:key.xml", pattern = ".+")
  public void queryCount(WebserviceRequest request, WebserviceResponse response) throws Exception {
    super.queryCount(request, response);
  }

  @Override
  protected QueryRestriction<S> getQueryRestriction(WebserviceRequest request) throws SerializeException {
    // The URL base name, which is the :key part of the routes above, is converted to the parameter
    // class. Paging values stay null when absent, and the configured records-per-page value is
    // passed alongside them.
    S searchKey = TypeFactory.valueOf(parameterClass, request.getUrlBaseName());
    Integer page = getPage(request);
    Integer recordsPerPage = getRecordsPerPage(request);
    return QueryRestriction.newSearchQuery(parameterClass, searchKey, page, recordsPerPage, Config.getRecordsPerPage());
  }

}
