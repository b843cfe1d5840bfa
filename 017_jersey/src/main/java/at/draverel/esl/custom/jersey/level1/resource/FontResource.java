/*
 * Manages font files in the configured fonts directory over REST: listing font records from the
 * dataset, uploading a font as base64 text and deleting one by name. Uploads are checked with
 * ESLFontLoader and named after the font's own name as read by JavaFontLoader. The decoded bytes
 * are then written to that file. All file names go through resolveInDirectory, which rejects names
 * that resolve outside the fonts directory or to the directory itself.
 */
package at.draverel.esl.custom.jersey.level1.resource;

import at.draverel.esl.configuration.Config;
import at.draverel.esl.custom.JerseyValidationUtils;
import at.draverel.esl.custom.level1.Level1Interface;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.query.DatasetQuery;
import at.draverel.esl.persistence.query.QueryRestriction;
import at.draverel.esl.persistence.query.QueryResult;
import at.draverel.esl.persistence.record.FontRecord;
import at.draverel.esl.type.wrapper.MappingException;
import at.draverel.esl.type.wrapper.element.ESLFont;
import at.draverel.esl.type.wrapper.list.ESLFontPagedResult;
import at.draverel.toolkit.StreamUtils;
import at.draverel.toolkit.file.FileUtils;
import at.draverel.toolkit.text.ESLFontLoader;
import at.draverel.toolkit.text.JavaFontLoader;

import java.awt.Font;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.xml.bind.DatatypeConverter;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

@Path("/service/font")
@Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
public class FontResource {

    @Context private Level1Interface eslInterface;

    @GET
    public ESLFontPagedResult getFonts(@QueryParam("page") Integer page,
                                       @QueryParam("recordsPerPage") Integer recordsPerPage) {
        JerseyValidationUtils.validatePage(page);

        try {
            DatasetQuery<FontRecord, Void> query = eslInterface.getQuery("fontrecord/index");
            QueryResult<FontRecord> queryResult = eslInterface.executeQuery(query,
                    QueryRestriction.newQuery(page, recordsPerPage, Config.getRecordsPerPage()));
            return ESLFont.wrap(queryResult);
        } catch (DatasetException exc) {
            throw JerseyValidationUtils.createException(exc, Response.Status.INTERNAL_SERVER_ERROR);
        } catch (MappingException exc) {
            throw JerseyValidationUtils.createException(exc, Response.Status.INTERNAL_SERVER_ERROR);
        }
    }

    @POST
    @Path("store")
    @Consumes("text/plain")
    public void storeFont(String encodedFont) {
        JerseyValidationUtils.validateNotNull(encodedFont);
        ByteArrayInputStream inputStream = null;
        FileOutputStream outputStream = null;

        try {
            byte[] fontData = DatatypeConverter.parseBase64Binary(encodedFont);
            inputStream = new ByteArrayInputStream(fontData);

            if (!new ESLFontLoader().isFontValid(inputStream)) {
                // A font that fails the check is answered with a 500 carrying the message "Invalid
                // font".
                throw new WebApplicationException(Response.serverError().entity("Invalid font").build());
            }

            // isFontValid consumes the stream; reset() rewinds the ByteArrayInputStream to
            // position 0, since no mark was set, so createFont reads the full data again.
            inputStream.reset();
            Font font = new JavaFontLoader().createFont(inputStream);
            // The file name comes from the font's internal name, not from the request, and always
            // ends in .ttf; an internal name containing path segments is refused with 400 by
            // resolveInDirectory.
            outputStream = new FileOutputStream(resolveInDirectory(Config.getFontsPath(), font.getName() + ".ttf"));
            // The original decoded bytes are stored, not data re-encoded from the Font object.
            IOUtils.write(fontData, outputStream);
        } catch (WebApplicationException exc) {
            throw exc;
        } catch (Exception exc) {
            throw JerseyValidationUtils.createException(exc, Response.Status.INTERNAL_SERVER_ERROR);
        } finally {
            StreamUtils.close(inputStream);
            StreamUtils.close(outputStream);
        }
    }

    @DELETE
    @Path("{font}")
    public void removeFont(@PathParam("font") String font) {
        File fontFile = getFontFile(font);
        // A missing font file is not an error; only a file that still exists after deleteQuietly
        // leads to a 500.
        if (fontFile.exists()) {
            FileUtils.deleteQuietly(fontFile);
            if (fontFile.exists()) {
                throw new WebApplicationException(Response.serverError().entity("Could not delete font").build());
            }
        }
    }

    private File getFontFile(String font) {
        // The extension check is exact, so upper- and lower-case forms are both listed: "Arial"
        // becomes "Arial.ttf", while "Arial.OTF" is kept as it is.
        String fontName = FilenameUtils.isExtension(font, new String[]{"ttf", "TTF", "OTF", "otf"}) ? font : font + ".ttf";
        return resolveInDirectory(Config.getFontsPath(), fontName);
    }

    private static File resolveInDirectory(String directoryPath, String name) {
        File file = new File(directoryPath, name);
        java.nio.file.Path base = new File(directoryPath, ".").toPath().toAbsolutePath().normalize();
        java.nio.file.Path target = file.toPath().toAbsolutePath().normalize();
        // Same containment rule as for firmware: the normalized absolute target must lie below the
        // fonts directory and must not equal it, otherwise the request gets a 400.
        if (!target.startsWith(base) || target.equals(base)) {
            throw new WebApplicationException(Response.status(Response.Status.BAD_REQUEST)
                    .entity("Invalid font name").build());
        }
        return file;
    }

}
