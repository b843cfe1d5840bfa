/*
 * Serves stored label events as XML or JSON, either all events or those of one label, read from
 * the injected LabelEventStorage. A missing page parameter returns every matching event unpaged.
 * With a page, the storage's total count and the requested slice are wrapped together into a paged
 * result.
 */
package at.draverel.esl.custom.jersey.level1.resource;

import at.draverel.esl.configuration.Config;
import at.draverel.esl.core.LabelId;
import at.draverel.esl.custom.JerseyValidationUtils;
import at.draverel.esl.custom.jersey.level1.LabelEventStorage;
import at.draverel.esl.type.wrapper.MappingException;
import at.draverel.esl.type.wrapper.element.ESLLabelEvent;
import at.draverel.esl.type.wrapper.list.ESLLabelEventPagedResult;
import at.draverel.toolkit.xml.SerializeException;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/service/labelevent")
@Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
public class LabelEventResource {

    @Context private LabelEventStorage labelEventStorage;

    @GET
    public ESLLabelEventPagedResult getEvents(@QueryParam("page") Integer page,
                                              @QueryParam("recordsPerPage") Integer recordsPerPage) {
        JerseyValidationUtils.validatePage(page);
        // Defaults to the configured records-per-page value when the parameter is absent; the
        // value only matters when a page is given.
        recordsPerPage = recordsPerPage == null ? Config.getRecordsPerPage() : recordsPerPage;

        try {
            return page == null ? ESLLabelEvent.wrap(labelEventStorage.getLabelEvents()) :
                    ESLLabelEvent.wrapPaged(page, recordsPerPage, labelEventStorage.getRecordCount(), labelEventStorage.getLabelEvents(page, recordsPerPage));
        } catch (MappingException exc) {
            throw JerseyValidationUtils.createException(exc, Response.Status.INTERNAL_SERVER_ERROR);
        }
    }

    @GET
    @Path("{label}")
    public ESLLabelEventPagedResult getEventsForLabel(@QueryParam("page") Integer page,
                                                      @QueryParam("recordsPerPage") Integer recordsPerPage,
                                                      @PathParam("label") String labelId) {
        JerseyValidationUtils.validatePage(page);
        recordsPerPage = recordsPerPage == null ? Config.getRecordsPerPage() : recordsPerPage;

        try {
            // The path text is parsed into a LabelId before any storage access; a
            // SerializeException raised here or later is reported as 500 by the handler below.
            LabelId label = LabelId.fromString(labelId);
            return page == null ? ESLLabelEvent.wrap(labelEventStorage.getLabelEvents(label)) :
                    ESLLabelEvent.wrapPaged(page, recordsPerPage, labelEventStorage.getRecordCount(label),
                            labelEventStorage.getLabelEvents(page, recordsPerPage, label));
        } catch (SerializeException exc) {
            throw JerseyValidationUtils.createException(exc, Response.Status.INTERNAL_SERVER_ERROR);
        } catch (MappingException exc) {
            throw JerseyValidationUtils.createException(exc, Response.Status.INTERNAL_SERVER_ERROR);
        }
    }

}
