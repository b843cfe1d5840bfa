/*
 * Renders a ServiceStatus as XML through an XSL stylesheet and sends the result to an FTP server
 * as a file, without blocking the caller. The constructor compiles the stylesheet once into a
 * single Transformer, and that instance and the serializer are shared by every upload. Each
 * uploadToMSP call starts a new thread running MSPUpload, which serializes the status, checks the
 * uuid, connects, logs in, streams the file and confirms the transfer. Every failure is logged as
 * a warning, and none reaches the caller.
 */
package at.draverel.esl.msp;

import at.draverel.esl.core.ServiceStatus;
import at.draverel.esl.xml.ServiceStatusXMLSerializer;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.StreamUtils;
import at.draverel.toolkit.http.XMLContentProducer;
import at.draverel.toolkit.log.ESLLogger;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.w3c.dom.Document;

public class MSPStatusXMLUploader {
    static ESLLogger logger = ESLLogger.getLogger(MSPStatusXMLUploader.class);

    /**
     * Classpath location of the stylesheet; it is used both to compile the transformer and as the
     * name handed to XMLContentProducer.
     */
    private static final String MSP_STYLE_SHEET = "/webroot/xsl/msp.xsl";

    private Transformer transformer;
    private ServiceStatusXMLSerializer serializer = new ServiceStatusXMLSerializer();

    /**
     * A stylesheet that cannot be compiled makes construction fail, so an instance always holds a
     * transformer.
     */
    public MSPStatusXMLUploader() throws InitializationException {
        try {
            initializeTransformer();
        }
        catch (TransformerConfigurationException exc) {
            throw new InitializationException(exc);
        }
    }

    private void initializeTransformer() throws TransformerConfigurationException {
        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        // The stream is closed in the finally block whether compilation succeeds or throws.
        InputStream xslStream = MSPStatusXMLUploader.class.getResourceAsStream(MSP_STYLE_SHEET);
        try {
            Source xslSource = new StreamSource(xslStream);
            // The stylesheet is compiled through Templates, and one Transformer is kept for all
            // later uploads.
            transformer = transformerFactory.newTemplates(xslSource).newTransformer();
        }
        finally {
            StreamUtils.close(xslStream);
        }
    }

    /**
     * Returns immediately after starting a new, unpooled thread per call; the outcome shows only
     * in the log.
     */
    public void uploadToMSP(MSPConfiguration mspConfiguration, ServiceStatus serviceStatus) {
        new Thread(new MSPUpload(mspConfiguration, serviceStatus)).start();
    }

    /**
     * An inner class rather than a static one, so each task can reach the outer instance's
     * transformer and serializer.
     */
    private class MSPUpload implements Runnable {
        private MSPConfiguration mspConfiguration;
        private ServiceStatus serviceStatus;

        public MSPUpload(MSPConfiguration mspConfiguration, ServiceStatus serviceStatus) {
            super();
            this.mspConfiguration = mspConfiguration;
            this.serviceStatus = serviceStatus;
        }

        public void run() {
            logger.info("Uploading MSP discovery information to %s", mspConfiguration.getHost());
            Document serviceStatusDocument = serializer.toXML(serviceStatus);
            // The uuid property becomes the start of the remote file name, so without it the task
            // gives up before any network activity.
            String uuid = serviceStatus.getPropertyValue("uuid");

            if (uuid == null) {
                logger.warn("MSP discovery upload failed (Could not read UUID of device)");
                return;
            }

            XMLContentProducer contentProducer = new XMLContentProducer(serviceStatusDocument, transformer, MSP_STYLE_SHEET);
            // Four characters of a random UUID keep repeated uploads from overwriting each other,
            // e.g. uuid "abc" gives "abc_discovery_9c2a.xml".
            String randomPart = UUID.randomUUID().toString().substring(0, 4);
            String filename = uuid + "_discovery_" + randomPart + ".xml";

            OutputStream outputStream = null;
            String host = mspConfiguration.getHost();
            int port = mspConfiguration.getPort();
            String username = mspConfiguration.getUsername();
            String password = mspConfiguration.getPassword();
            String path = mspConfiguration.getPath();
            // Only the control connection is opened here; null means connecting failed and nothing
            // needs cleanup.
            FTPClient ftpClient = connect(host, port, username, password);

            if (ftpClient == null) {
                logger.warn("MSP discovery upload failed (Could not connect to MSP relay server)");
                return;
            }

            try {
                // Logging in is a separate step, and a refused login still reaches the finally
                // block, which disconnects.
                if (!ftpClient.login(username, password)) {
                    logger.warn("MSP discovery upload failed (Could not login to MSP relay server)");
                    return;
                }
                // The configured path and file name are joined with "/"; a null stream means the
                // server refused to open the data transfer.
                outputStream = ftpClient.storeFileStream(path + "/" + filename);
                if (outputStream != null) {
                    contentProducer.writeTo(outputStream);
                    // With Commons Net, the data stream must be closed before
                    // completePendingCommand, which reads the server's final reply for the
                    // transfer.
                    outputStream.close();

                    // Success needs both a true result and a positive completion (2xx) reply code;
                    // anything else is logged with that code.
                    boolean success = ftpClient.completePendingCommand();
                    int replyCode = ftpClient.getReplyCode();

                    if (success && FTPReply.isPositiveCompletion(replyCode)) {
                        logger.info("MSP discovery upload finished with reply code %d", replyCode);
                    }
                    else {
                        logger.warn("MSP discovery upload failed with reply code %d", replyCode);
                    }
                }
                else {
                    logger.warn("MSP discovery upload failed (Could not open stream)");
                }
            }
            catch (Exception e) {
                logger.warn("MSP discovery upload failed with error '%s'", e.getMessage());
                logger.logExceptionIfDebugEnabled(e);
            }
            finally {
                // Covers paths where writeTo throws before the explicit close; the client is then
                // disconnected in every case.
                StreamUtils.close(outputStream);
                disconnect(ftpClient);
            }
        }

        private FTPClient connect(String host, int port, String username, String password) {
            FTPClient ftpClient = null;
            try {
                ftpClient = new FTPClient();
                // Connecting gives up after 30 seconds instead of blocking the upload thread
                // indefinitely.
                ftpClient.setConnectTimeout(30_000);
                ftpClient.connect(host, port);
                return ftpClient;
            }
            catch (Exception exc) {
                // Any exception tears down a partly opened client and is reported only as a null
                // return.
                disconnect(ftpClient);
                return null;
            }
        }

        private void disconnect(FTPClient ftpClient) {
            // Only connected clients are disconnected, and errors are logged rather than thrown,
            // so the finally block in run completes.
            if (ftpClient != null && ftpClient.isConnected()) {
                try {
                    ftpClient.disconnect();
                }
                catch (Exception exc) {
                    logger.logException(exc);
                }
            }
        }
    }

}
