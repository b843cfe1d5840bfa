/*
 * REST endpoints for access point registrations: list them in pages, register a new one, update a
 * configuration by id, and unregister by id. Request bodies are wrapper types that are converted
 * to core types before the injected Level1Interface is called. Persistence or conversion failures
 * are returned as status 500.
 */
package at.draverel.esl.custom.jersey.level1.resource;

import at.draverel.esl.configuration.Config;
import at.draverel.esl.custom.JerseyValidationUtils;
import at.draverel.esl.custom.level1.Level1Interface;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.query.DatasetQuery;
import at.draverel.esl.persistence.query.QueryRestriction;
import at.draverel.esl.persistence.query.QueryResult;
import at.draverel.esl.persistence.record.AccessPointConfiguration;
import at.draverel.esl.type.wrapper.MappingException;
import at.draverel.esl.type.wrapper.element.ESLAccessPointConfiguration;
import at.draverel.esl.type.wrapper.element.ESLAccessPointRegistration;
import at.draverel.esl.type.wrapper.list.ESLAccessPointRegistrationPagedResult;

import java.net.MalformedURLException;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/service/accesspoint")
@Produces({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
public class AccessPointResource {

    // Injected through the Level1Interface provider registered by JerseyConnector.
    @Context
    private Level1Interface eslInterface;

    // Lists registrations from the accesspointconfiguration/index query, paged with page,
    // recordsPerPage and Config.getRecordsPerPage(); only page is validated.
    @GET
    public ESLAccessPointRegistrationPagedResult getRegisteredAccessPoints(@QueryParam("page") Integer page, @QueryParam("recordsPerPage") Integer recordsPerPage){

        JerseyValidationUtils.validatePage(page);

        try {
            DatasetQuery<AccessPointConfiguration, Void> query = eslInterface.getQuery("accesspointconfiguration/index");
            QueryResult<AccessPointConfiguration> queryResult = eslInterface.executeQuery(query, QueryRestriction.newQuery(page, recordsPerPage, Config.getRecordsPerPage()));
            // ESLAccessPointRegistration.wrap maps the records into the paged response and may
            // throw MappingException.
            return ESLAccessPointRegistration.wrap(queryResult);
        } catch (DatasetException exc) {
            throw JerseyValidationUtils.createException(exc, Response.Status.INTERNAL_SERVER_ERROR);
        } catch (MappingException exc) {
            throw JerseyValidationUtils.createException(exc, Response.Status.INTERNAL_SERVER_ERROR);
        }
    }

    @POST
    public void registerAccessPoint(ESLAccessPointRegistration accessPointRegistration){

        // A missing body is rejected before conversion is attempted.
        JerseyValidationUtils.validateNotNull(accessPointRegistration);

        try {
            // toAccessPointRegistration can throw MalformedURLException, so a malformed URL in the
            // registration surfaces as status 500.
            eslInterface.registerAccessPoint(accessPointRegistration.toAccessPointRegistration());
        } catch(DatasetException exc){
            throw JerseyValidationUtils.createException(exc, Response.Status.INTERNAL_SERVER_ERROR);
        } catch (MalformedURLException exc) {
            throw JerseyValidationUtils.createException(exc, Response.Status.INTERNAL_SERVER_ERROR);
        }
    }

    // The id comes from the path as an int and the new configuration from the request body; both
    // are validated before the update.
    @PUT
    @Path("{accessPointId}")
    public void updateAccessPointConfiguration(@PathParam("accessPointId") int accessPointId, ESLAccessPointConfiguration accessPointConfiguration){

        JerseyValidationUtils.validateAccessPointId(accessPointId);
        JerseyValidationUtils.validateNotNull(accessPointConfiguration);

        try {
            // Only the configuration part of the wrapper is converted and applied to the access
            // point with that id.
            eslInterface.updateAccessPointConfiguration(accessPointId, accessPointConfiguration.toAccessPointRegistrationConfiguration());
        } catch(DatasetException exc){
            throw JerseyValidationUtils.createException(exc, Response.Status.INTERNAL_SERVER_ERROR);
        }
    }

    @DELETE
    @Path("{accessPointId}")
    public void unregisterAccessPoint(@PathParam("accessPointId") int accessPointId){

        // The id is validated before unregistering, and a storage failure is reported as status
        // 500.
        JerseyValidationUtils.validateAccessPointId(accessPointId);

        try{
            eslInterface.unregisterAccessPoint(accessPointId);
        }
        catch(DatasetException exc){
            throw JerseyValidationUtils.createException(exc, Response.Status.INTERNAL_SERVER_ERROR);
        }
    }
}
