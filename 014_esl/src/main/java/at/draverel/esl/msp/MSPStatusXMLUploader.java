/*
 * Uploads a device's service status as an XML file to the FTP server described by an
 * MSPConfiguration. The constructor compiles a classpath stylesheet into Templates shared by every
 * upload. Each uploadToMSP call starts a new thread running an MSPUpload. That task serializes the
 * status to a DOM and wraps it with a fresh transformer in a content producer. It then connects
 * and logs in over FTP, streams the output to path/uuid_discovery_xxxx.xml and checks the server's
 * completion reply. Failures are only logged and never reach the caller, because the work runs on
 * the spawned thread.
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
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.w3c.dom.Document;

public class MSPStatusXMLUploader {

    static ESLLogger logger = ESLLogger.getLogger(MSPStatusXMLUploader.class);
    
    private static final String MSP_STYLE_SHEET = "/webroot/xsl/msp.xsl";
    
    /**
     * Compiled stylesheet shared by all upload threads. JAXP Templates may be shared across
     * threads but Transformer may not, so each upload calls newTransformer.
     */
    private Templates templates;
    /**
     * One serializer instance, called from every upload thread.
     */
    private ServiceStatusXMLSerializer serializer = new ServiceStatusXMLSerializer();
    
    /**
     * Compilation errors surface as InitializationException, so a constructed uploader holds
     * compiled templates.
     */
    public MSPStatusXMLUploader() throws InitializationException {
        try {
            initializeTransformer();
        } catch (TransformerConfigurationException exc) {
            throw new InitializationException(exc);
        }
    }
    
    /**
     * The stylesheet is read from the classpath once. Every upload this instance starts gets its
     * own transformer from the compiled stylesheet.
     */
    private void initializeTransformer() throws TransformerConfigurationException {
        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        
        InputStream xslStream = MSPStatusXMLUploader.class.getResourceAsStream(MSP_STYLE_SHEET);
        try {
            Source xslSource = new StreamSource(xslStream);
            
            templates = transformerFactory.newTemplates(xslSource);
        } finally {
            StreamUtils.close(xslStream);
        }
    }
    
    /**
     * Returns at once and starts a new thread per call. Concurrent calls upload in parallel, and
     * the outcome is visible only in the log.
     */
    public void uploadToMSP(MSPConfiguration mspConfiguration, ServiceStatus serviceStatus) {
        new Thread(new MSPUpload(mspConfiguration, serviceStatus)).start();
    }
    
    /**
     * Carries one upload's configuration and status into its own thread.
     */
    private class MSPUpload implements Runnable {
        
        private MSPConfiguration mspConfiguration;
        private ServiceStatus serviceStatus;
        
        public MSPUpload(MSPConfiguration mspConfiguration, ServiceStatus serviceStatus) {
            this.mspConfiguration = mspConfiguration;
            this.serviceStatus = serviceStatus;
        }

        @Override
        public void run() {
            logger.info("Uploading MSP discovery information to %s", mspConfiguration.getHost());
            Document serviceStatusDocument = serializer.toXML(serviceStatus);
            
            // The uuid property names the remote file. Without it nothing is uploaded, even though
            // the XML has already been built.
            String uuid = serviceStatus.getPropertyValue("uuid");
            if (uuid == null) {
                logger.warn("MSP discovery upload failed (Could not read UUID of device)");
                return;
            }
            Transformer uploadTransformer;
            try {
                // Each upload gets its own transformer, because Transformer instances must not be
                // shared between threads.
                uploadTransformer = templates.newTransformer();
            } catch (TransformerConfigurationException exc) {
                logger.warn("MSP discovery upload failed with error '%s'", exc.getMessage());
                return;
            }
            XMLContentProducer contentProducer = new XMLContentProducer(serviceStatusDocument, uploadTransformer, MSP_STYLE_SHEET);
            
            // Four hex characters from a random UUID make it unlikely that repeated uploads from
            // one device overwrite each other. For example, uuid abc gives a name like
            // abc_discovery_3f2a.xml.
            String filenameId = UUID.randomUUID().toString().substring(0, 4);
            String filename = uuid + "_discovery_" + filenameId + ".xml";
            
            OutputStream outputStream = null;
            
            String host = mspConfiguration.getHost();
            int port = mspConfiguration.getPort();
            String username = mspConfiguration.getUsername();
            String password = mspConfiguration.getPassword();
            String path = mspConfiguration.getPath();

            // Opens only the control connection and returns null on any error. The login happens
            // separately below.
            FTPClient ftpClient = connect(host, port, username, password);
            if (ftpClient == null) {
                logger.warn("MSP discovery upload failed (Could not connect to MSP relay server)");
                return;
            }
            try {
                // A rejected login returns early, and the finally block still disconnects.
                if (!ftpClient.login(username, password)) {
                    logger.warn("MSP discovery upload failed (Could not login to MSP relay server)");
                    return;
                }
                // Commons Net returns null here when the server refuses to open the transfer.
                outputStream = ftpClient.storeFileStream(path + "/" + filename);
                if (outputStream != null) {
                    contentProducer.writeTo(outputStream);
                    // The data stream must be closed before completePendingCommand, which then
                    // reads the server's final reply for the transfer.
                    outputStream.close();
                    boolean success = ftpClient.completePendingCommand();
                    int replyCode = ftpClient.getReplyCode();
                    
                    if (success && FTPReply.isPositiveCompletion(replyCode)) {
                        logger.info("MSP discovery upload finished with reply code %d", replyCode);
                    } else {
                        logger.warn("MSP discovery upload failed with reply code %d", replyCode);
                    }
                } else {
                    logger.warn("MSP discovery upload failed (Could not open stream)");
                }
            } catch (Exception exc) {
                logger.warn("MSP discovery upload failed with error '%s'", exc.getMessage());
                logger.logExceptionIfDebugEnabled(exc);
            } finally {
                // Closes the stream if writeTo threw before the explicit close. The connection is
                // dropped on every exit from the try, including the early return after a failed
                // login.
                StreamUtils.close(outputStream);
                disconnect(ftpClient);
            }
        }
        
        /**
         * Returns a connected client or null. A client that failed while connecting is
         * disconnected before null is returned.
         */
        private FTPClient connect(String host, int port, String username, String password) {
            FTPClient ftpClient = null;
            try {
                ftpClient = new FTPClient();
                ftpClient.connect(host, port);
                return ftpClient;
            } catch (Exception exc) {
                disconnect(ftpClient);
                return null;
            }
        }
        
        /**
         * Accepts null and unconnected clients, so both connect's failure path and run's finally
         * call it unconditionally. Errors on disconnect are only logged.
         */
        private void disconnect(FTPClient ftpClient) {
            if (ftpClient != null && ftpClient.isConnected()) {
                try {
                    ftpClient.disconnect();
                } catch (Exception exc) {
                    logger.logException(exc);
                }
            }
        }
    }
}
