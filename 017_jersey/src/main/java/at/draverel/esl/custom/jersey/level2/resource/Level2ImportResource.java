/*
 * Accepts level 2 data imports over REST: a matching list in XML or JSON, or a multipart form
 * whose first part carries an archive stream. In both cases the clear query parameter, false by
 * default, is passed to the level 2 importer as its truncate flag. Failures inside the importer
 * become 500 responses.
 */
package at.draverel.esl.custom.jersey.level2.resource;

import at.draverel.esl.custom.JerseyValidationUtils;
import at.draverel.esl.custom.export.Level2Importer;
import at.draverel.esl.custom.level2.Level2Interface;
import at.draverel.esl.type.wrapper.element.ESLMessage;
import at.draverel.esl.type.wrapper.list.ESLMatchingList;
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

@Path("/service/import/level2")
@Produces({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
public class Level2ImportResource {

    @Context
    private Level2Interface eslInterface;

    @POST
    @Path("matching")
    @Consumes({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
    public ESLMessage importMatchings(@DefaultValue("false") @QueryParam("clear") boolean truncate, ESLMatchingList matchings) {
        JerseyValidationUtils.validateNotNull(matchings);
        try {
            // The importer's message becomes the response body; the cast expects the data importer
            // to be a Level2Importer.
            return ((Level2Importer) eslInterface.getDataImporter()).importMatchings(truncate, matchings);
        } catch (Exception exc) {
            throw JerseyValidationUtils.createException(exc, Response.Status.INTERNAL_SERVER_ERROR);
        }
    }

    @POST
    @Path("all")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    public void importAll(@DefaultValue("false") @QueryParam("clear") boolean truncate, FormDataMultiPart form) {
        JerseyValidationUtils.validateNotNull(form);
        List<BodyPart> bodyParts = form.getBodyParts();
        // Only the first body part is read; any further parts in the form are ignored.
        if (bodyParts.size() > 0) {
            BodyPart firstBodyPart = bodyParts.iterator().next();
            BodyPartEntity zipEntity = (BodyPartEntity) firstBodyPart.getEntity();
            // A part without an entity is reported with status 400 and nothing is imported.
            if (zipEntity != null) {
                InputStream zipStream = zipEntity.getInputStream();
                try {
                    ((Level2Importer) eslInterface.getDataImporter()).parseEntries(truncate, zipStream);
                } catch (Exception exc) {
                    throw JerseyValidationUtils.createException(exc, Response.Status.INTERNAL_SERVER_ERROR);
                } finally {
                    // The part's stream is closed whether parsing succeeds or fails.
                    StreamUtils.close(zipStream);
                }
            } else {
                JerseyValidationUtils.respondErrorMessage("Multipart entity not found", Response.Status.BAD_REQUEST);
            }
        } else {
            // A form with no parts is answered with status 400 and no import runs.
            JerseyValidationUtils.respondErrorMessage("Form multipart entity not found", Response.Status.BAD_REQUEST);
        }
    }
}
