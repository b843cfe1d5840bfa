/*
 * Manages firmware files in the configured firmware directory over REST: listing firmware records
 * from the dataset, storing firmware either as an XML document or as base64 text, and deleting a
 * file by name. Stored files get a .xml or .hex extension from getFirmwareFile. Every name is
 * resolved through resolveInDirectory, which refuses names that point outside that directory. XML
 * uploads are written under an exclusive file lock, while text uploads are decoded and written
 * directly.
 */
package at.draverel.esl.custom.jersey.level1.resource;

import at.draverel.esl.configuration.Config;
import at.draverel.esl.custom.JerseyValidationUtils;
import at.draverel.esl.custom.level1.Level1Interface;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.query.DatasetQuery;
import at.draverel.esl.persistence.query.QueryRestriction;
import at.draverel.esl.persistence.query.QueryResult;
import at.draverel.esl.persistence.record.FirmwareRecord;
import at.draverel.esl.type.wrapper.MappingException;
import at.draverel.esl.type.wrapper.element.ESLFirmware;
import at.draverel.esl.type.wrapper.list.ESLFirmwarePagedResult;
import at.draverel.toolkit.StreamUtils;
import at.draverel.toolkit.file.FileUtils;
import at.draverel.toolkit.http.XMLContentProducerFactory;
import at.draverel.toolkit.xml.SerializeException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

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
import org.w3c.dom.Document;

@Path("/service/firmware")
@Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
public class FirmwareResource {

    // Builds the content producers that serialize uploaded DOM documents onto an output stream; it
    // is created once per resource instance and reused by each XML upload.
    private final XMLContentProducerFactory factory = XMLContentProducerFactory.newInstance();

    @Context private Level1Interface eslInterface;

    @GET
    public ESLFirmwarePagedResult getFirmwareFiles(@QueryParam("page") Integer page,
                                                   @QueryParam("recordsPerPage") Integer recordsPerPage) {
        JerseyValidationUtils.validatePage(page);

        try {
            DatasetQuery<FirmwareRecord, Void> query = eslInterface.getQuery("firmwarerecord/index");
            QueryResult<FirmwareRecord> queryResult = eslInterface.executeQuery(query,
                    QueryRestriction.newQuery(page, recordsPerPage, Config.getRecordsPerPage()));
            return ESLFirmware.wrap(queryResult);
        } catch (DatasetException exc) {
            throw JerseyValidationUtils.createException(exc, Response.Status.INTERNAL_SERVER_ERROR);
        } catch (MappingException exc) {
            throw JerseyValidationUtils.createException(exc, Response.Status.INTERNAL_SERVER_ERROR);
        }
    }

    @POST
    @Path("{firmware}")
    @Consumes(MediaType.APPLICATION_XML)
    public void storeFirmware(@PathParam("firmware") String firmware, Document document) {
        JerseyValidationUtils.validateNotEmpty(firmware);
        JerseyValidationUtils.validateNotNull(document);

        File firmwareFile = getFirmwareFile(firmware, "xml");
        FileChannel channel = null;
        RandomAccessFile randomAccessFile = null;
        FileLock lock = null;
        try {
            randomAccessFile = new RandomAccessFile(firmwareFile, "rw");
            channel = randomAccessFile.getChannel();
            // tryLock does not wait: if another program holds a lock on the file it returns null,
            // and the upload then ends without writing anything and without reporting an error.
            lock = channel.tryLock();
            if (lock != null) {
                // Truncation comes before the write so a shorter document leaves no tail of the
                // older file behind; writing 300 bytes over a 500-byte file would otherwise keep
                // its last 200 bytes.
                channel.truncate(0);
                factory.createContentProducer(document).writeTo(Channels.newOutputStream(channel));
            }
        } catch (IOException exc) {
            throw JerseyValidationUtils.createException(exc, Response.Status.INTERNAL_SERVER_ERROR);
        } catch (SerializeException exc) {
            throw JerseyValidationUtils.createException(exc, Response.Status.INTERNAL_SERVER_ERROR);
        } finally {
            // The lock is released before the file and channel are closed; failures while
            // releasing or closing are ignored so they cannot replace an error already thrown from
            // the try block.
            if (lock != null) {
                try {
                    lock.release();
                } catch (IOException e) {
                    //do nothing
                }
            }
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException e) {
                    //do nothing
                }
            }
            if (channel != null) {
                try {
                    channel.close();
                } catch (IOException e) {
                    //do nothing
                }
            }
        }
    }

    @POST
    @Path("{firmware}")
    @Consumes("text/plain")
    public void storeFirmware(@PathParam("firmware") String firmware, String encodedFirmware) {
        JerseyValidationUtils.validateNotNull(encodedFirmware);
        ByteArrayInputStream inputStream = null;
        FileOutputStream outputStream = null;

        try {
            // The text body is base64-decoded, and the raw bytes are written unchanged into a file
            // with the .hex extension.
            byte[] firmwareData = DatatypeConverter.parseBase64Binary(encodedFirmware);
            inputStream = new ByteArrayInputStream(firmwareData);

            //TODO is hex valid?

            inputStream.reset();
            outputStream = new FileOutputStream(getFirmwareFile(firmware, "hex"));
            IOUtils.write(firmwareData, outputStream);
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
    @Path("{firmware}")
    public Response removeFirmware(@PathParam("firmware") String firmware) {
        JerseyValidationUtils.validateNotEmpty(firmware);

        // The name is used as given, without adding an extension, so deleting needs the full
        // stored file name, such as firmware.hex.
        File firmwareFile = resolveInDirectory(Config.getFirmwarePath(), firmware);
        if (firmwareFile.exists()) {
            FileUtils.deleteQuietly(firmwareFile);
            // deleteQuietly does not report failure, so existence is checked again; a file that
            // was never there also ends in 200 OK.
            if (firmwareFile.exists()) {
                return Response.serverError().entity("Could not delete firmware").build();
            }
        }
        return Response.ok().build();
    }

    private File getFirmwareFile(String firmware, String extension) {
        File directory = new File(Config.getFirmwarePath());
        if (!directory.exists()) {
            directory.mkdirs();
        }
        // The extension is appended only when the name does not already end with it: "v2" becomes
        // "v2.xml", while "v2.xml" stays unchanged.
        return resolveInDirectory(Config.getFirmwarePath(), FilenameUtils.isExtension(firmware, extension) ? firmware : (firmware + "." +
                extension));
    }

    private static File resolveInDirectory(String directoryPath, String name) {
        File file = new File(directoryPath, name);
        // Both paths are made absolute and normalized so that . and .. segments are resolved
        // before comparing; with base /data/fw, the name ../other/x becomes /data/other/x, which
        // fails startsWith and is rejected with 400.
        java.nio.file.Path base = new File(directoryPath, ".").toPath().toAbsolutePath().normalize();
        java.nio.file.Path target = file.toPath().toAbsolutePath().normalize();
        // Path.startsWith compares whole name elements, so a sibling such as /data/fw2 does not
        // count as being under /data/fw; a name such as "." that resolves to the directory itself
        // is refused too.
        if (!target.startsWith(base) || target.equals(base)) {
            throw new WebApplicationException(Response.status(Response.Status.BAD_REQUEST)
                    .entity("Invalid firmware name").build());
        }
        return file;
    }

}
