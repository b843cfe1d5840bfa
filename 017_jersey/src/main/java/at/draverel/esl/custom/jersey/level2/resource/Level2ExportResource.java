/*
 * Exposes level 2 data export over REST. Matchings come back as an XML or JSON list, and the full
 * data set is offered as a download named export.zip. Both endpoints cast the interface's data
 * exporter to Level2Exporter and turn export failures into 500 responses.
 */
package at.draverel.esl.custom.jersey.level2.resource;

import at.draverel.esl.custom.JerseyValidationUtils;
import at.draverel.esl.custom.export.Level2Exporter;
import at.draverel.esl.custom.level2.Level2Interface;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.type.wrapper.MappingException;
import at.draverel.esl.type.wrapper.list.ESLMatchingList;
import at.draverel.toolkit.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

import org.apache.commons.io.IOUtils;

@Path("/service/export/level2")
@Produces({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
public class Level2ExportResource {

    @Context
    private Level2Interface eslInterface;

    @GET
    @Path("matching")
    public ESLMatchingList exportMatchings() {
        try {
            // Only MappingException and DatasetException are mapped to a 500 here; any other
            // exception leaves the method unchanged.
            return ((Level2Exporter) eslInterface.getDataExporter()).exportMatchings();
        } catch (MappingException exc) {
            throw JerseyValidationUtils.createException(exc, Response.Status.INTERNAL_SERVER_ERROR);
        } catch (DatasetException exc) {
            throw JerseyValidationUtils.createException(exc, Response.Status.INTERNAL_SERVER_ERROR);
        }
    }

    @GET
    @Path("all")
    @Produces(MediaType.APPLICATION_OCTET_STREAM)
    public Response exportAll() {
        // The whole export is written into memory before the response is built, so an export error
        // surfaces as a 500 rather than as a broken download.
        final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            ((Level2Exporter) eslInterface.getDataExporter()).exportData(outputStream);
            return Response.ok(new StreamingOutput() {
                @Override
                public void write(OutputStream output) throws IOException, WebApplicationException {
                    // Runs later, when Jersey writes the body, and copies the bytes already
                    // buffered by exportData.
                    IOUtils.write(outputStream.toByteArray(), output);
                }
            })
            .header("content-disposition", "attachment; filename = export.zip")
            .build();
        } catch (Exception exc) {
            throw JerseyValidationUtils.createException(exc, Response.Status.INTERNAL_SERVER_ERROR);
        } finally {
            // Closing a ByteArrayOutputStream has no effect, so toByteArray still works when write
            // runs after this finally block.
            StreamUtils.close(outputStream);
        }
    }
}
