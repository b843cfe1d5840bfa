/*
 * Exposes REST endpoints under /service/updatestatus for reading task update statuses, fetching a
 * task's PNG image and aborting a task. Every read method follows the same path: it picks a named
 * query from the injected Level1Interface, builds a QueryRestriction from the path value and the
 * optional paging parameters, executes it, and wraps the records in an ESL wrapper type for XML or
 * JSON output. The second type parameter of each DatasetQuery matches the class handed to the
 * restriction, with Void where no search value is given.
 */
package at.draverel.esl.custom.jersey.level1.resource;

import at.draverel.esl.configuration.Config;
import at.draverel.esl.core.LabelId;
import at.draverel.esl.custom.level1.Level1Interface;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.query.DatasetQuery;
import at.draverel.esl.persistence.query.QueryRestriction;
import at.draverel.esl.persistence.query.QueryResult;
import at.draverel.esl.persistence.record.UpdateStatus;
import at.draverel.esl.tasks.AbortTaskRequest;
import at.draverel.esl.type.wrapper.MappingException;
import at.draverel.esl.type.wrapper.element.ESLUpdateStatus;
import at.draverel.esl.type.wrapper.list.ESLUpdateStatusPagedResult;
import at.draverel.toolkit.xml.SerializeException;

import com.sun.jersey.api.NotFoundException;

import java.awt.image.BufferedImage;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

@Path("/service/updatestatus")
@Produces({"application/xml", "application/json"})
public class UpdateStatusResource {
    
    // Filled by Jersey's context injection; every endpoint in this class delegates to it.
    @Context
    private Level1Interface eslInterface;
    

    @GET
    public ESLUpdateStatusPagedResult getAllUpdates (@QueryParam("page") Integer page, @QueryParam("recordsPerPage") Integer recordsPerPage) throws DatasetException, SerializeException, MappingException {
        DatasetQuery<UpdateStatus, Void> query = eslInterface.getQuery("updatestatus/all");
        // Absent page or recordsPerPage parameters arrive as null and are handed unchanged to
        // newQuery together with the configured records-per-page value, so the restriction settles
        // the page size; for example, ?page=2 alone passes (2, null, configured value).
        QueryResult<UpdateStatus> queryResult = eslInterface.executeQuery(query, QueryRestriction.newQuery(page, recordsPerPage, Config.getRecordsPerPage()));
        return ESLUpdateStatus.wrap(queryResult);
    }
    

    // Under JAX-RS matching, literal segments such as "waiting" and "unsuccessful" outrank this
    // {taskId} template, so /waiting reaches getWaitingUpdates; any other segment must convert to
    // a UUID.
    @GET
    @Path("{taskId}")
    public ESLUpdateStatus getUpdateDetail (@PathParam("taskId") UUID taskId) throws DatasetException, SerializeException, MappingException {
        DatasetQuery<UpdateStatus, UUID> query = eslInterface.getQuery("updatestatus/task");
        List<UpdateStatus> records = eslInterface.executeQuery(query, QueryRestriction.newUnpagedSearchQuery(UUID.class, taskId)).getRecords();
        // Requires exactly one record: both zero matches and several matches for the same task id
        // end in a 404 instead of returning the first.
        if (records.size() != 1) throw new NotFoundException();
        UpdateStatus result = records.get(0);

        return ESLUpdateStatus.wrap(result);
    }
    

    @GET
    @Path("{taskId}/image")
    @Produces("image/png")
    public Response getImageForTask (@PathParam("taskId") UUID taskId) throws DatasetException {
        // A null image ends the request in a 404; otherwise the BufferedImage becomes the response
        // entity under the image/png type declared on this method, which overrides the class-level
        // XML/JSON types.
        BufferedImage image = eslInterface.getImageForTask(taskId, false);
        if (image == null) throw new NotFoundException();
        return Response.ok(image).build();
    }
    

    @DELETE
    @Path("{taskId}")
    public void abortTask (@PathParam("taskId") UUID taskId) {
        // The task id is wrapped in a one-element set to fit the batch form that abort takes; the
        // void return yields 204 No Content.
        AbortTaskRequest request = new AbortTaskRequest(taskId);
        eslInterface.abort(Collections.singleton(request));
    }
    

    @GET
    @Path("waiting")
    public ESLUpdateStatusPagedResult getWaitingUpdates (@QueryParam("page") Integer page, @QueryParam("recordsPerPage") Integer recordsPerPage) throws DatasetException, SerializeException, MappingException {
        DatasetQuery<UpdateStatus, Void> query = eslInterface.getQuery("updatestatus/waiting");
        QueryResult<UpdateStatus> queryResult = eslInterface.executeQuery(query, QueryRestriction.newQuery(page, recordsPerPage, Config.getRecordsPerPage()));
        return ESLUpdateStatus.wrap(queryResult);
    }
    

    @GET
    @Path("unsuccessful")
    public ESLUpdateStatusPagedResult getUnsuccessfulUpdates (@QueryParam("page") Integer page, @QueryParam("recordsPerPage") Integer recordsPerPage) throws DatasetException, SerializeException, MappingException {
        DatasetQuery<UpdateStatus, Void> query = eslInterface.getQuery("updatestatus/unsuccessful");
        QueryResult<UpdateStatus> queryResult = eslInterface.executeQuery(query, QueryRestriction.newQuery(page, recordsPerPage, Config.getRecordsPerPage()));
        return ESLUpdateStatus.wrap(queryResult);
    }
    

    @GET
    @Path("transaction/{transactionId}")
    public ESLUpdateStatusPagedResult getUpdatesForTransaction (@PathParam("transactionId") long transactionId, @QueryParam("page") Integer page, @QueryParam("recordsPerPage") Integer recordsPerPage) throws DatasetException, SerializeException, MappingException {
        DatasetQuery<UpdateStatus, Long> query = eslInterface.getQuery("updatestatus/transaction");
        // The transaction id becomes the search value typed as Long.class, matching the query's
        // Long key; paging parameters flow as in getAllUpdates.
        QueryResult<UpdateStatus> queryResult = eslInterface.executeQuery(query, QueryRestriction.newSearchQuery(Long.class, transactionId, page, recordsPerPage, Config.getRecordsPerPage()));
        return ESLUpdateStatus.wrap(queryResult);
    }
    

    @GET
    @Path("label/{label}")
    public ESLUpdateStatusPagedResult getUpdatesForLabel (@PathParam("label") String labelId, @QueryParam("page") Integer page, @QueryParam("recordsPerPage") Integer recordsPerPage) throws DatasetException, SerializeException, MappingException {
        DatasetQuery<UpdateStatus, LabelId> query = eslInterface.getQuery("updatestatus/label");
        // The label path segment is converted with LabelId.fromString before searching, so the
        // query receives a LabelId rather than the raw string.
        QueryResult<UpdateStatus> queryResult = eslInterface.executeQuery(query, QueryRestriction.newSearchQuery(LabelId.class, LabelId.fromString(labelId), page, recordsPerPage, Config.getRecordsPerPage()));
        return ESLUpdateStatus.wrap(queryResult);
    }
    

    @GET
    @Path("externalid/{externalId}")
    public ESLUpdateStatusPagedResult getUpdatesForExternalId (@PathParam("externalId") long externalId, @QueryParam("page") Integer page, @QueryParam("recordsPerPage") Integer recordsPerPage) throws DatasetException, SerializeException, MappingException {
        DatasetQuery<UpdateStatus, Long> query = eslInterface.getQuery("updatestatus/externalid");
        QueryResult<UpdateStatus> queryResult = eslInterface.executeQuery(query, QueryRestriction.newSearchQuery(Long.class, externalId, page, recordsPerPage, Config.getRecordsPerPage()));
        return ESLUpdateStatus.wrap(queryResult);
    }
    

    @GET
    @Path("{taskId}/history")
    public ESLUpdateStatusPagedResult getUpdateHistoryForTask (@PathParam("taskId") UUID taskId, @QueryParam("page") Integer page, @QueryParam("recordsPerPage") Integer recordsPerPage) throws DatasetException, SerializeException, MappingException {
        DatasetQuery<UpdateStatus, UUID> query = eslInterface.getQuery("updatestatus/taskhistory");
        // This history lookup is paged, unlike getUpdateDetail, which uses an unpaged restriction
        // for the same UUID type.
        QueryResult<UpdateStatus> queryResult = eslInterface.executeQuery(query, QueryRestriction.newSearchQuery(UUID.class, taskId, page, recordsPerPage, Config.getRecordsPerPage()));
        return ESLUpdateStatus.wrap(queryResult);
    }
    
}
