/*
 * Accepts level3 imports under /service/import/level3: an article list in XML or JSON, or a
 * complete data file uploaded as multipart form data. Both endpoints pass the clear flag, which is
 * false unless the clear query parameter is given, to the importer obtained by casting the
 * interface's data importer to Level3Importer. Exceptions thrown by the importer are rethrown as
 * exceptions built with status 500.
 */
package at.draverel.esl.custom.jersey.level3.resource;

import at.draverel.esl.custom.JerseyValidationUtils;
import at.draverel.esl.custom.export.Level3Importer;
import at.draverel.esl.custom.level3.Level3Interface;
import at.draverel.esl.type.wrapper.element.ESLMessage;
import at.draverel.esl.type.wrapper.list.ESLArticleList;
import at.draverel.toolkit.StreamUtils;

import com.sun.jersey.multipart.BodyPart;
import com.sun.jersey.multipart.BodyPartEntity;
import com.sun.jersey.multipart.FormDataMultiPart;

import java.io.InputStream;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@SuppressWarnings("UnusedDeclaration")
@Path("/service/import/level3")
@Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
public class Level3ImportResource {

    @Context
    private Level3Interface eslInterface;

    @POST
    @Path("article")
    @Consumes({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    public ESLMessage importArticles(@DefaultValue("false") @QueryParam("clear") boolean clear, ESLArticleList articles) {
        // The request body is checked before the importer is looked up.
        JerseyValidationUtils.validateNotNull(articles);
        try {
            // The importer's returned message becomes the response body.
            return ((Level3Importer) eslInterface.getDataImporter()).importArticles(clear, articles);
        } catch (Exception exc) {
            throw JerseyValidationUtils.createException(exc, Response.Status.INTERNAL_SERVER_ERROR);
        }
    }

    @POST
    @Path("all")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    public void importAll(@DefaultValue("false") @QueryParam("clear") boolean clear, FormDataMultiPart multiPart) {
        JerseyValidationUtils.validateNotNull(multiPart);
        // Only the first body part is read, and any further parts are ignored.
        List<BodyPart> parts = multiPart.getBodyParts();
        if (parts.size() > 0) {
            BodyPart bodyPart = parts.iterator().next();
            // The cast requires the first part's entity to be a BodyPartEntity.
            BodyPartEntity entity = (BodyPartEntity) bodyPart.getEntity();
            if (entity != null) {
                InputStream inputStream = entity.getInputStream();
                try {
                    ((Level3Importer) eslInterface.getDataImporter()).parseEntries(clear, inputStream);
                } catch (Exception exc) {
                    throw JerseyValidationUtils.createException(exc, Response.Status.INTERNAL_SERVER_ERROR);
                } finally {
                    // The input stream is closed on every path once parsing ends, including when
                    // the importer throws.
                    StreamUtils.close(inputStream);
                }
            } else {
                // Reached when the first part has no entity; this is reported with status 400.
                JerseyValidationUtils.respondErrorMessage("Multipart entity not found", Response.Status.BAD_REQUEST);
            }
        } else {
            // A multipart body with no parts at all gets its own 400 message.
            JerseyValidationUtils.respondErrorMessage("Form multipart entity not found", Response.Status.BAD_REQUEST);
        }
    }

}
