/*
 * Handles dataset queries that need no search parameter, so it only has the base routes
 * ":query.xml" and ":query/count.xml". The restriction carries paging alone, taken from the
 * optional request parameters together with the configured records-per-page value.
 */
package at.draverel.esl.server.http;

import at.draverel.esl.configuration.Config;
import at.draverel.esl.persistence.query.DatasetQuery;
import at.draverel.esl.persistence.query.QueryRestriction;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.http.Route;
import at.draverel.toolkit.http.WebserviceRequest;
import at.draverel.toolkit.log.ESLLogger;

import org.hibernate.SessionFactory;

@Route(route = "/service")
public class DatasetQueryWebserviceRequestHandler<T> extends BaseDatasetQueryWebserviceRequestHandler<T, Void> {

  static ESLLogger logger = ESLLogger.getLogger(DatasetQueryWebserviceRequestHandler.class);

  public DatasetQueryWebserviceRequestHandler(DatasetQuery<T, Void> query, SessionFactory sessionFactory) throws InitializationException {
    super(query, sessionFactory);
  }

  @Override
  protected QueryRestriction<Void> getQueryRestriction(WebserviceRequest request) {
    Integer page = getPage(request);
    Integer recordsPerPage = getRecordsPerPage(request);
    // Page and recordsPerPage may be null here. The configured value is always passed as the third
    // argument.
    return QueryRestriction.newQuery(page, recordsPerPage, Config.getRecordsPerPage());
  }

}
