/*
 * Read-only REST endpoints that list access point information as paged XML or JSON. Each method
 * validates its page argument and fetches a named dataset query from the injected Level1Interface.
 * It runs the query with a QueryRestriction built from page, recordsPerPage and
 * Config.getRecordsPerPage(), then wraps the result with ESLAccessPoint.wrap. The four endpoints
 * differ only in the query name and, for the status variant, a search value.
 */
package at.draverel.esl.custom.jersey.level1.resource;

import at.draverel.esl.configuration.Config;
import at.draverel.esl.core.ConnectionStatus;
import at.draverel.esl.custom.JerseyValidationUtils;
import at.draverel.esl.custom.level1.Level1Interface;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.query.DatasetQuery;
import at.draverel.esl.persistence.query.QueryRestriction;
import at.draverel.esl.persistence.query.QueryResult;
import at.draverel.esl.persistence.record.AccessPointInfo;
import at.draverel.esl.type.wrapper.MappingException;
import at.draverel.esl.type.wrapper.element.ESLAccessPoint;
import at.draverel.esl.type.wrapper.list.ESLAccessPointPagedResult;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/service/accesspointinfo")
@Produces ({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
public class AccessPointInfoResource {

    // Filled by Jersey from the Level1Interface provider that JerseyConnector registers.
    @Context
    private Level1Interface eslInterface;

    @GET
    public ESLAccessPointPagedResult getAccessPoints(@QueryParam("page") Integer page, @QueryParam("recordsPerPage") Integer recordsPerPage){

        // Only page is checked here; recordsPerPage goes unchecked into QueryRestriction.
        JerseyValidationUtils.validatePage(page);

        try {
            // Void as the second type argument means the query takes no search value, matching
            // newQuery below.
            DatasetQuery<AccessPointInfo, Void> query = eslInterface.getQuery("accesspointinfo/index");
            QueryResult<AccessPointInfo> queryResult = eslInterface.executeQuery(query, QueryRestriction.newQuery(page, recordsPerPage, Config.getRecordsPerPage()));
            // wrap turns the query result into the paged response type and may throw
            // MappingException.
            return ESLAccessPoint.wrap(queryResult);
        } catch (DatasetException exc) {
            // Storage and mapping failures alike are reported to the client as status 500 through
            // JerseyValidationUtils.
            throw JerseyValidationUtils.createException(exc, Response.Status.INTERNAL_SERVER_ERROR);
        } catch (MappingException exc) {
            throw JerseyValidationUtils.createException(exc, Response.Status.INTERNAL_SERVER_ERROR);
        }
    }

    // JAX-RS converts the path segment after status/ into a ConnectionStatus before the method
    // runs.
    @GET
    @Path("status/{connectionStatus}")
    public ESLAccessPointPagedResult getAccessPointsWithConnectionStatus(@PathParam("connectionStatus") ConnectionStatus connectionStatus, @QueryParam("page") Integer page, @QueryParam("recordsPerPage") Integer recordsPerPage){

        JerseyValidationUtils.validatePage(page);
        // The status is required because it becomes the search value of the query.
        JerseyValidationUtils.validateNotNull(connectionStatus);

        try {
            DatasetQuery<AccessPointInfo, ConnectionStatus> query = eslInterface.getQuery("accesspointinfo/status");
            // newSearchQuery carries the ConnectionStatus class and value, matching the query's
            // second type argument.
            QueryResult<AccessPointInfo> queryResult = eslInterface.executeQuery(query, QueryRestriction.newSearchQuery(ConnectionStatus.class, connectionStatus, page, recordsPerPage, Config.getRecordsPerPage()));
            return ESLAccessPoint.wrap(queryResult);
        } catch (DatasetException exc) {
            throw JerseyValidationUtils.createException(exc, Response.Status.INTERNAL_SERVER_ERROR);
        } catch (MappingException exc) {
            throw JerseyValidationUtils.createException(exc, Response.Status.INTERNAL_SERVER_ERROR);
        }
    }

    // Same flow as getAccessPoints, using the accesspointinfo/nochannel query.
    @GET
    @Path("nochannel")
    public ESLAccessPointPagedResult getAccessPointsWithoutChannel(@QueryParam("page") Integer page, @QueryParam("recordsPerPage") Integer recordsPerPage){

        JerseyValidationUtils.validatePage(page);

        try {
            DatasetQuery<AccessPointInfo, Void> query = eslInterface.getQuery("accesspointinfo/nochannel");
            QueryResult<AccessPointInfo> queryResult = eslInterface.executeQuery(query, QueryRestriction.newQuery(page, recordsPerPage, Config.getRecordsPerPage()));
            return ESLAccessPoint.wrap(queryResult);
        } catch (DatasetException exc) {
            throw JerseyValidationUtils.createException(exc, Response.Status.INTERNAL_SERVER_ERROR);
        } catch (MappingException exc) {
            throw JerseyValidationUtils.createException(exc, Response.Status.INTERNAL_SERVER_ERROR);
        }
    }

    // Same flow again, with the accesspointinfo/channelconflict query.
    @GET
    @Path("channelconflict")
    public ESLAccessPointPagedResult getAccessPointsWithChannelConflict(@QueryParam("page") Integer page, @QueryParam("recordsPerPage") Integer recordsPerPage){

        JerseyValidationUtils.validatePage(page);

        try {
            DatasetQuery<AccessPointInfo, Void> query = eslInterface.getQuery("accesspointinfo/channelconflict");
            QueryResult<AccessPointInfo> queryResult = eslInterface.executeQuery(query, QueryRestriction.newQuery(page, recordsPerPage, Config.getRecordsPerPage()));
            return ESLAccessPoint.wrap(queryResult);
        } catch (DatasetException exc) {
            throw JerseyValidationUtils.createException(exc, Response.Status.INTERNAL_SERVER_ERROR);
        } catch (MappingException exc) {
            throw JerseyValidationUtils.createException(exc, Response.Status.INTERNAL_SERVER_ERROR);
        }
    }
}
