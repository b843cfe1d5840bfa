/*
 * Serves read-only exports under /service/export/level3: the article list as XML or JSON, and a
 * full export as a zip download. Both endpoints cast the interface's data exporter to
 * Level3Exporter, and their failures are thrown as exceptions built with status 500.
 */
package at.draverel.esl.custom.jersey.level3.resource;

import at.draverel.esl.custom.JerseyValidationUtils;
import at.draverel.esl.custom.export.Level3Exporter;
import at.draverel.esl.custom.level3.Level3Interface;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.type.wrapper.MappingException;
import at.draverel.esl.type.wrapper.list.ESLArticleList;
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

@Path("/service/export/level3")
@Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
public class Level3ExportResource {

    @Context
    private Level3Interface eslInterface;

    @GET
    @Path("article")
    public ESLArticleList exportArticles() {
        try {
            // The cast requires the data exporter to be a Level3Exporter; a ClassCastException is
            // not caught by either catch clause below.
            return ((Level3Exporter) eslInterface.getDataExporter()).exportArticles();
        } catch (MappingException exc) {
            throw JerseyValidationUtils.createException(exc, Response.Status.INTERNAL_SERVER_ERROR);
        } catch (DatasetException exc) {
            throw JerseyValidationUtils.createException(exc, Response.Status.INTERNAL_SERVER_ERROR);
        }
    }

    @GET
    @Path("all")
    @Produces("application/octet-stream")
    public Response exportAll() {
        // The whole export is held in memory before the response is built, so its size is bounded
        // by the heap.
        final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            ((Level3Exporter) eslInterface.getDataExporter()).exportData(outputStream);
            return Response.ok(new StreamingOutput() {
                @Override
                public void write(OutputStream outputStreamC) throws IOException, WebApplicationException {
                    // Runs after exportAll has returned, copying the buffered bytes to the
                    // response stream.
                    IOUtils.write(outputStream.toByteArray(), outputStreamC);
                }
            }).header("content-disposition", "attachment; filename = export.zip").build();
        } catch (Exception exc) {
            throw JerseyValidationUtils.createException(exc, Response.Status.INTERNAL_SERVER_ERROR);
        } finally {
            // Closing a ByteArrayOutputStream has no effect, so the buffer can still be read when
            // write runs later.
            StreamUtils.close(outputStream);
        }
    }

}
