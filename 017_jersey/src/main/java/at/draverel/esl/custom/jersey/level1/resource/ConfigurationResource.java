/*
 * Exposes configuration entries over REST: listing all of them or only the modified ones page by
 * page, reading one by key, setting its value and reverting it to its default. Every operation
 * goes through the injected Level1Interface, which supplies named dataset queries, runs them and
 * writes updates. Reads by key share the private queryConfiguration helper, which expects exactly
 * one record per key. Dataset and mapping failures become web exceptions through
 * JerseyValidationUtils, with an HTTP status chosen per endpoint.
 */
package at.draverel.esl.custom.jersey.level1.resource;

import at.draverel.esl.configuration.Config;
import at.draverel.esl.custom.JerseyValidationUtils;
import at.draverel.esl.custom.level1.Level1Interface;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.query.DatasetQuery;
import at.draverel.esl.persistence.query.QueryRestriction;
import at.draverel.esl.persistence.query.QueryResult;
import at.draverel.esl.persistence.query.ScrollableQueryResult;
import at.draverel.esl.persistence.record.Configuration;
import at.draverel.esl.type.wrapper.MappingException;
import at.draverel.esl.type.wrapper.element.ESLConfiguration;
import at.draverel.esl.type.wrapper.list.ESLConfigurationPagedResult;

import java.util.List;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/service/configuration")
@Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
public class ConfigurationResource {

    // Injected by JAX-RS through @Context; every endpoint uses it to fetch named queries, execute
    // them and write updated values.
    @Context private Level1Interface eslInterface;

    @GET
    public ESLConfigurationPagedResult getConfiguration(@QueryParam("page") Integer page,
                                                        @QueryParam("recordsPerPage") Integer recordsPerPage) {
        JerseyValidationUtils.validatePage(page);

        DatasetQuery<Configuration, Void> query = eslInterface.getQuery("configuration/index");
        try {
            // The restriction combines the requested page and size with the configured
            // records-per-page value, and the result is wrapped into the paged XML/JSON type.
            QueryResult<Configuration> queryResult = eslInterface.executeQuery(query, QueryRestriction.newQuery(page, recordsPerPage,
                    Config.getRecordsPerPage()));
            return ESLConfiguration.wrap(queryResult);
        } catch (DatasetException exc) {
            throw JerseyValidationUtils.createException(exc, Response.Status.INTERNAL_SERVER_ERROR);
        } catch (MappingException exc) {
            throw JerseyValidationUtils.createException(exc, Response.Status.INTERNAL_SERVER_ERROR);
        }
    }

    @GET
    @Path("modified")
    public ESLConfigurationPagedResult getModifiedConfiguration(@QueryParam("page") Integer page,
                                                                @QueryParam("recordsPerPage") Integer recordsPerPage) {
        JerseyValidationUtils.validatePage(page);

        DatasetQuery<Configuration, Void> query = eslInterface.getQuery("configuration/index");
        try {
            // The query runs unpaged because the modified filter is applied in memory afterwards;
            // paging in the query first would lose matches, e.g. with 10 per page and modified
            // entries only among records 11 to 20, dataset page 1 would filter down to nothing.
            QueryResult<Configuration> queryResult = eslInterface.executeQuery(query, QueryRestriction.newUnpagedQuery());
            List<Configuration> modified = Configuration.filterModified(queryResult.getRecords());
            // Paging is then applied to the filtered list, so page numbers and totals refer only
            // to modified entries.
            QueryResult<Configuration> pageResults = ScrollableQueryResult.getResultsForPage(modified, page,
                    recordsPerPage, Config.getRecordsPerPage());
            return ESLConfiguration.wrap(pageResults);
        } catch (DatasetException exc) {
            throw JerseyValidationUtils.createException(exc, Response.Status.INTERNAL_SERVER_ERROR);
        } catch (MappingException exc) {
            throw JerseyValidationUtils.createException(exc, Response.Status.INTERNAL_SERVER_ERROR);
        }
    }

    @GET
    @Path("{key}")
    public ESLConfiguration getConfiguration(@PathParam("key") String key) {
        DatasetQuery<Configuration, String> query = eslInterface.getQuery("configuration/key");
        JerseyValidationUtils.validateNotNull(key);

        try {
            Configuration result = queryConfiguration(query, key);
            return ESLConfiguration.wrap(result);
        } catch (DatasetException exc) {
            // A dataset failure while reading a single key is reported as 400 here, whereas the
            // list endpoints report it as 500.
            throw JerseyValidationUtils.createException(exc, Response.Status.BAD_REQUEST);
        } catch (MappingException exc) {
            throw JerseyValidationUtils.createException(exc, Response.Status.INTERNAL_SERVER_ERROR);
        }
    }

    @PUT
    @Path("{key}")
    public void setConfiguration(@PathParam("key") String key,
                                 @QueryParam("value") String value) {
        JerseyValidationUtils.validateNotNull(key);

        try {
            // Calls the GET-by-key endpoint as an existence check, so the key is looked up with
            // the same query and the same error handling as a read before any update is written.
            if (getConfiguration(key) == null) {
                JerseyValidationUtils.respondErrorMessage(String.format("Configuration key %s not found", key),
                        Response.Status.NOT_FOUND);
            }

            // The value is passed exactly as received; if the query parameter is absent, JAX-RS
            // supplies null and that null reaches updateConfiguration.
            eslInterface.updateConfiguration(key, value);
        } catch (DatasetException exc) {
            throw JerseyValidationUtils.createException(exc, Response.Status.INTERNAL_SERVER_ERROR);
        }
    }

    @DELETE
    @Path("{key}")
    public void revertConfigurationToDefault(@PathParam("key") String key) {
        JerseyValidationUtils.validateNotNull(key);

        DatasetQuery<Configuration, String> query = eslInterface.getQuery("configuration/key");
        try {
            // The stored record is read first because the default value lives on the record
            // itself; it is then written back through the same update call that PUT uses.
            Configuration result = queryConfiguration(query, key);
            eslInterface.updateConfiguration(key, result.getDefaultValue());
        } catch (DatasetException exc) {
            throw JerseyValidationUtils.createException(exc, Response.Status.INTERNAL_SERVER_ERROR);
        }
    }

    // Runs the key query unpaged with the key as the search value and returns the first record; an
    // empty result is answered with 404 and more than one match with 400 through
    // respondErrorMessage.
    private Configuration queryConfiguration(DatasetQuery<Configuration, String> query, String key) throws DatasetException {
        List<Configuration> records =  eslInterface.executeQuery(query, QueryRestriction.newUnpagedSearchQuery(String.class, key))
                .getRecords();
        if (records.size() <= 0) {
            JerseyValidationUtils.respondErrorMessage(String.format("Configuration key %s not found", key),
                    Response.Status.NOT_FOUND);
        } else if (records.size() > 1) {
            JerseyValidationUtils.respondErrorMessage(String.format("Multiple configuration keys found", key),
                    Response.Status.BAD_REQUEST);
        }
        return records.get(0);
    }

}
