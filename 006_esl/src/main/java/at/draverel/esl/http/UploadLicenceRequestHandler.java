/*
 * Accepts a restricted multipart POST under /service/licence and imports licences from the
 * uploaded file: a .licence or .license file is parsed as one XML licence, and a csv file is read
 * as a list of licences. Each licence goes to the level1 interface. Whether it was really added is
 * judged by comparing the record count of the "licencerecord/index" query before and after the
 * call. The reply is a plain success message when every licence counted, and otherwise a 400 with
 * how many were added. Uploaded bytes are buffered in memory and then re-read from a byte array.
 */
package at.draverel.esl.http;

import at.draverel.esl.csvimport.CsvImport;
import at.draverel.esl.csvimport.LicenceCsvImport;
import at.draverel.esl.custom.level1.Level1Interface;
import at.draverel.esl.licencing.LicenceXMLSerializer;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.query.DatasetQuery;
import at.draverel.esl.type.Licence;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.StreamUtils;
import at.draverel.toolkit.http.HttpRequestMethod;
import at.draverel.toolkit.http.MultipartFileParser;
import at.draverel.toolkit.http.Restrict;
import at.draverel.toolkit.http.Route;
import at.draverel.toolkit.http.WebserviceRequest;
import at.draverel.toolkit.http.WebserviceRequestHandler;
import at.draverel.toolkit.http.WebserviceResponse;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;

@Route(route = "/service/licence")
public class UploadLicenceRequestHandler implements WebserviceRequestHandler
{
    static ESLLogger logger = ESLLogger.getLogger(UploadLicenceRequestHandler.class);

    /**
     * Store used both to add licences and to count licence records; supplied by the caller.
     */
    private final Level1Interface level1;
    private final LicenceXMLSerializer licenceSerializer;

    public UploadLicenceRequestHandler(Level1Interface level1) throws InitializationException
    {
        this.level1 = level1;
        this.licenceSerializer = new LicenceXMLSerializer();
    }

    @Restrict
    @Route(method = HttpRequestMethod.POST, route = "upload.html")
    public void uploadLicence(WebserviceRequest request, WebserviceResponse response) throws IOException, SerializeException
    {
        HttpEntity body = request.getBody();

        // A body that is not multipart gets a bare 400 before anything is read.
        if (!body.getContentType().getValue().contains("multipart/form-data"))
        {
            response.respondBadRequest();
            return;
        }

        MultipartFileParser parser = new MultipartFileParser();
        ByteArrayOutputStream outputStream = null;
        ByteArrayInputStream inputStream = null;

        try
        {
            outputStream = new ByteArrayOutputStream();

            // Returns the uploaded file's name after copying its bytes into the buffer; null means
            // no file part could be read.
            String fileName = parser.writeFileFromStream(body, outputStream);

            if (fileName == null)
            {
                response.respondMessage(String.format("Could not read licence"), HttpStatus.SC_BAD_REQUEST);
                return;
            }

            inputStream = new ByteArrayInputStream(outputStream.toByteArray());

            // This match is exact, so "A.LICENCE" fails here and, not being csv either, ends in
            // the wrong-extension reply.
            if (FilenameUtils.isExtension(fileName, new String[] { "licence", "license" }))
            {
                try
                {
                    Licence licence = licenceSerializer.parseXML(inputStream);

                    if (addLicence(licence))
                        response.respondMessage(String.format("Licence imported from %s", fileName));
                    else
                        response.respondMessage(String.format("No licence imported from %s", fileName), HttpStatus.SC_BAD_REQUEST);
                }
                catch (Exception exc)
                {
                    logger.warn("Failed to import licence from %s: %s", fileName, exc.getMessage());
                    logger.logExceptionIfDebugEnabled(exc);
                    response.respondMessage(String.format("Failed to import licence from %s: %s", fileName, exc.getMessage()), HttpStatus.SC_BAD_REQUEST);
                }
            }
            else if (FilenameUtils.isExtension(fileName.toLowerCase(), "csv"))
            {
                try
                {
                    // All rows are read into the list before any licence is added, so a parse
                    // error adds nothing; an error inside addLicences keeps the licences already
                    // added.
                    CsvImport<Licence> licenceImport = (CsvImport) new LicenceCsvImport();
                    List<Licence> licences = licenceImport.importFromStream(inputStream);

                    int numberOfLicencesAdded = addLicences(licences);

                    // Example: 3 rows with 2 counted as added gives "2 of 3 licences imported from
                    // x.csv" with a 400. An empty file gives 0 == 0, so the reply is "0 licences
                    // imported", not an error.
                    if (numberOfLicencesAdded == licences.size())
                        response.respondMessage(String.format("%d licence%s imported from %s", numberOfLicencesAdded, (numberOfLicencesAdded == 1 ? "" : "s"), fileName));
                    else
                        response.respondMessage(String.format("%d of %d licence%s imported from %s", numberOfLicencesAdded, licences.size(), (licences.size() == 1 ? "" : "s"), fileName), HttpStatus.SC_BAD_REQUEST);
                }
                catch (Exception exception)
                {
                    // Unlike the XML branch, this branch neither logs the exception nor includes
                    // its message in the reply.
                    response.respondMessage(String.format("Failed to import licence from %s", fileName), HttpStatus.SC_BAD_REQUEST);
                }
            }
            else
                response.respondMessage(String.format("Wrong license file extension %s", fileName), HttpStatus.SC_BAD_REQUEST);
        }
        finally
        {
            // Runs on every path, including the early return when no file could be read.
            StreamUtils.close(outputStream);
            StreamUtils.close(inputStream);
        }
    }

    @Override
    public String getRouteFromPattern(String route)
    {
        return route;
    }

    /**
     * Returns true only if the record count grew across addLicense. If the count is 10 before and
     * still 10 after, the licence is reported as not imported.
     */
    private boolean addLicence(Licence licence) throws DatasetException
    {
        DatasetQuery<Object, Object> query = level1.getQuery("licencerecord/index");
        int countBefore = level1.executeCountQuery(query, null);
        level1.addLicense(licence);
        int countAfter = level1.executeCountQuery(query, null);

        return countAfter > countBefore;
    }

    /**
     * Counts the licences for which addLicence returned true; an exception from any licence stops
     * the loop and propagates.
     */
    private int addLicences(List<Licence> licences) throws DatasetException
    {
        int numberOfLicencesAdded = 0;

        for (Licence licence : licences)
            numberOfLicencesAdded += addLicence(licence) ? 1 : 0;

        return numberOfLicencesAdded;
    }
}
