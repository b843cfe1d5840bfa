/*
 * Serves two restricted routes under /service/template: a POST that takes a multipart upload of an
 * XSL template, parses it as XML and writes it into the configured template directory, and a GET
 * that deletes a named template from that directory. Both reduce the client-supplied name to its
 * last path segment before building the File. Every failure is reported with a 400 response. The
 * upload is buffered in memory: the multipart parser writes the file bytes into a byte array,
 * which is then re-read as the XML input.
 */
package at.draverel.esl.http;

import at.draverel.esl.configuration.Config;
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
import at.draverel.toolkit.xml.XMLToolkit;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

@Route(route = "/service/template")
public class TemplateRequestHandler implements WebserviceRequestHandler
{
    static ESLLogger logger = ESLLogger.getLogger(TemplateRequestHandler.class);

    /**
     * One XML parser and serializer, built in the constructor and shared by every upload request;
     * its InitializationException stops construction of the handler.
     */
    private final XMLToolkit xmlToolkit;

    public TemplateRequestHandler() throws InitializationException
    {
        xmlToolkit = new XMLToolkit();
    }

    @Restrict
    @Route(method = HttpRequestMethod.POST, route = "upload.html")
    public void uploadTemplate(WebserviceRequest request, WebserviceResponse response) throws IOException, SerializeException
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

            // The parser copies the uploaded file part into the buffer and returns its file name;
            // null means no file could be read.
            String fileName = parser.writeFileFromStream(body, outputStream);

            if (fileName == null)
            {
                response.respondMessage(String.format("Could not read template file"), HttpStatus.SC_BAD_REQUEST);
                return;
            }

            inputStream = new ByteArrayInputStream(outputStream.toByteArray());

            // The extension match is exact, so only "xsl" and "XSL" pass; "style.Xsl" is rejected
            // with a 400.
            if (!FilenameUtils.isExtension(fileName, new String[] { "xsl", "XSL" }))
            {
                response.respondMessage(String.format("Wrong template file extension %s", fileName), HttpStatus.SC_BAD_REQUEST);
                return;
            }

            try
            {
                // getName drops any directory part of the client name, so "../x/main.xsl" is
                // stored as "main.xsl" inside the template path.
                File templateFile = new File(Config.getTemplatePath(), FilenameUtils.getName(fileName));

                // Any parse error jumps to the catch below, which answers 400 with the exception
                // message and leaves the existing file untouched.
                Element root = xmlToolkit.getDocumentRootFromInputStream(inputStream);
                Document templateDocument = root.getOwnerDocument();

                // The old template is deleted only once the upload has parsed, so a failed upload
                // keeps it.
                if (templateFile.exists())
                    FileUtils.deleteQuietly(templateFile);

                // The file written is the parsed DOM serialized again, not the raw uploaded bytes.
                xmlToolkit.transform(new DOMSource(templateDocument), new StreamResult(templateFile));

                response.respondMessage(String.format("Template %s uploaded.", templateFile.getName()));
            }
            catch (Exception exc)
            {
                // The catch covers parsing, deleting and writing alike, so a write failure after
                // the delete is also reported here.
                logger.warn("Failed to store template file %s: %s", fileName, exc.getMessage());
                logger.logExceptionIfDebugEnabled(exc);
                response.respondMessage(String.format("Failed to store template file %s: %s", fileName, exc.getMessage()), HttpStatus.SC_BAD_REQUEST);
            }
        }
        finally
        {
            // Closing in finally also covers the early returns for an unreadable file or a wrong
            // extension.
            StreamUtils.close(outputStream);
            StreamUtils.close(inputStream);
        }
    }

    @Restrict
    @Route(method = HttpRequestMethod.GET, route = "delete/.*")
    public void deleteTemplate(WebserviceRequest request, WebserviceResponse response) throws Exception
    {
        // Takes the text after the last "delete/" in the path. Names without an xsl extension get
        // a 400.
        String template = StringUtils.substringAfterLast(request.getRequestUri().getPath(), "delete/");

        // For "/service/template/delete/report.xsl" the name is "report.xsl"; an empty name has no
        // extension and falls to the 400 branch.
        if (template != null && FilenameUtils.isExtension(template, new String[] { "XSL", "xsl" }))
        {
            // As in upload, only the last path segment is kept, so the deletion cannot leave the
            // template directory.
            File templateFile = new File(Config.getTemplatePath(), FilenameUtils.getName(template));

            if (!templateFile.exists())
            {
                response.respondMessage(String.format("Template %s not found.", template), HttpStatus.SC_BAD_REQUEST);
                return;
            }

            // deleteQuietly reports failure as false instead of throwing, which selects the 400
            // reply.
            if (FileUtils.deleteQuietly(templateFile))
                response.respondMessage(String.format("Template %s deleted.", template));
            else
                response.respondMessage(String.format("Could not delete template %s.", template), HttpStatus.SC_BAD_REQUEST);
        }
        else
            response.respondMessage(String.format("Wrong template file extension %s", template), HttpStatus.SC_BAD_REQUEST);
    }

    /**
     * Route patterns from the annotations are used unchanged.
     */
    @Override
    public String getRouteFromPattern(String route)
    {
        return route;
    }
}
