/*
 * Serves the device administration web service: each annotated handler method reads a
 * WebserviceRequest and answers through the WebserviceResponse with an XML Document, a PEM or DER
 * payload, or a status message. Certificate routes act on the process-wide ESLKeyStore and
 * ESLTrustStore singletons. Settings routes parse a posted form, validate it and pass the
 * resulting configuration objects to the configuration manager. System routes delegate to the
 * backend control. The helpers built in the constructor live as long as the handler instance and
 * are shared by every request it serves, and subclasses supply the webservice configuration
 * routes.
 */
package at.draverel.esl.admin;

import at.draverel.esl.admin.platform.SystemAttributes;
import at.draverel.esl.admin.platform.config.DateTimeConfiguration;
import at.draverel.esl.admin.platform.config.LoggingConfiguration;
import at.draverel.esl.admin.platform.config.RuntimeConfiguration;
import at.draverel.esl.admin.platform.config.TimeZoneConfiguration;
import at.draverel.esl.admin.platform.config.TimesyncConfiguration;
import at.draverel.esl.admin.platform.config.TrustStoreConfiguration;
import at.draverel.esl.admin.platform.config.control.BackendControl;
import at.draverel.esl.admin.platform.config.manager.ConfigurationManager;
import at.draverel.esl.admin.platform.upload.ConfigurationFileUploadExecutor;
import at.draverel.esl.admin.platform.upload.DefaultSoftwareUploadExecutor;
import at.draverel.esl.admin.platform.upload.SoftwareUploadExecutor;
import at.draverel.esl.certificate.CertificateParser;
import at.draverel.esl.certificate.CertificateProperties;
import at.draverel.esl.certificate.ESLKeyStore;
import at.draverel.esl.certificate.ESLTrustStore;
import at.draverel.esl.certificate.InvalidCertifcateKeyException;
import at.draverel.esl.xml.KeyStoreXMLSerializer;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.StreamUtils;
import at.draverel.toolkit.http.HttpContentType;
import at.draverel.toolkit.http.HttpFormParser;
import at.draverel.toolkit.http.HttpRequestMethod;
import at.draverel.toolkit.http.MultipartFileParser;
import at.draverel.toolkit.http.Restrict;
import at.draverel.toolkit.http.Route;
import at.draverel.toolkit.http.WebserviceRequest;
import at.draverel.toolkit.http.WebserviceRequestHandler;
import at.draverel.toolkit.http.WebserviceResponse;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.XMLToolkit;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.security.cert.Certificate;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.apache.http.HttpEntity;
import org.w3c.dom.Document;

/**
 * Generic over the configuration manager, backend control and system attributes types, so a
 * subclass can bind platform-specific implementations while inheriting every concrete route below.
 */
@Route(route = "/service/config")
public abstract class AdministrationWebserviceRequestHandler<T extends ConfigurationManager<?>, C extends BackendControl,
    S extends SystemAttributes> implements WebserviceRequestHandler {
    
    /**
     * Static and shared by all instances; in this class it is used only by the two upload
     * handlers, which log the exception before answering 400.
     */
    static ESLLogger logger = ESLLogger.getLogger(AdministrationWebserviceRequestHandler.class);
    
    /**
     * Target of the shutdown, reboot, restart and restore routes, and also handed to both upload
     * executors in the constructor.
     */
    protected final C backendControl;
    /**
     * Reads and writes the time, time zone, time sync, logging and trust store settings; its set
     * methods return a boolean, and false makes the handler send the form back as XML instead of a
     * success message.
     */
    protected final T configurationManager;
    /**
     * In this class it is only passed on to the software upload executor.
     */
    protected final S systemAttributes;
    protected final ConfigurationHtmlFormParser htmlFormParser;
    protected final ConfigurationValidator validator;
    protected final XMLToolkit xmlToolkit;
    /**
     * Receives files from the software upload route after they have been written to disk.
     */
    protected final SoftwareUploadExecutor uploadExecutor;
    /**
     * Turns key store content, certificate properties and trusted certificate lists into XML
     * Documents for the GET routes.
     */
    protected final KeyStoreXMLSerializer keyStoreSerializer;
    protected final CertificateParser certificateParser;
    
    protected final RuntimeConfiguration runtimeConfiguration;
    
    /**
     * Used only by handleConfigurationUpload; private, unlike the other helpers, so subclasses
     * cannot reach it.
     */
    private final ConfigurationFileUploadExecutor configurationUploadExecutor;
    
    /**
     * Stores the four injected collaborators, then creates one instance of each helper, so
     * parsers, validators and executors are reused across requests rather than built per call.
     */
    protected AdministrationWebserviceRequestHandler(C backendControl, T configurationManager,
            S systemAttributes, RuntimeConfiguration runtimeConfiguration) throws InitializationException {
        super();
        this.backendControl = backendControl;
        this.configurationManager = configurationManager;
        this.systemAttributes = systemAttributes;
        this.runtimeConfiguration = runtimeConfiguration;
        
        // Receives the constructor parameters directly, so its placement relative to the field
        // assignments above does not matter.
        this.uploadExecutor = new DefaultSoftwareUploadExecutor(backendControl, systemAttributes);
        this.htmlFormParser = new ConfigurationHtmlFormParser();
        this.validator = new ConfigurationValidator();
        this.xmlToolkit = new XMLToolkit();
        this.keyStoreSerializer = new KeyStoreXMLSerializer();
        this.configurationUploadExecutor = new ConfigurationFileUploadExecutor(backendControl);
        
        this.certificateParser = new CertificateParser();
    }
    
    @Restrict
    @Route(method = HttpRequestMethod.GET, route = "certificate/view.xml")
    public void getCertifcate(WebserviceRequest request, WebserviceResponse response) throws Exception {
        // Reads the singleton key store on every request, so the XML reflects the certificate
        // stored at that moment, for example just after an upload or a self-signed generation.
        ESLKeyStore keyStore = ESLKeyStore.getInstance();
        Document document = this.keyStoreSerializer.certificateToXML(keyStore);
        // The document is sent gzip-encoded only when the request says the client accepts it;
        // every XML route in this class follows the same pattern.
        response.respondDocument(document, request.isGzipEncodingAccepted());
    }
    
    @Restrict
    @Route(method = HttpRequestMethod.GET, route = "certificate/certificate.pem")
    public void downloadCertificatePEM(WebserviceRequest request, WebserviceResponse response) throws Exception {
        ESLKeyStore keyStore = ESLKeyStore.getInstance();
        // Same certificate as the XML view, returned as PEM text; the DER route below returns the
        // binary encoding instead.
        response.respondPEM(keyStore.getCertificatePEM());
    }
    
    @Restrict
    @Route(method = HttpRequestMethod.GET, route = "certificate/certificate.der")
    public void downloadCertificateDER(WebserviceRequest request, WebserviceResponse response) throws Exception {
        ESLKeyStore keyStore = ESLKeyStore.getInstance();
        response.respondDER(keyStore.getCertificateDER());
    }
    
    @Restrict
    @Route(method = HttpRequestMethod.GET, route = "certificate/generateCertificate.xml")
    public void generateCertificate(WebserviceRequest request, WebserviceResponse response) throws Exception {
        
    }
    
    @Restrict
    @Route(method = HttpRequestMethod.POST, route = "certificate/upload.html")
    public void uploadCertificate(WebserviceRequest request, WebserviceResponse response) throws Exception {
        // Only multipart bodies are handled; the substring test on the Content-Type value still
        // matches when a boundary parameter follows the media type. Any other type gets a plain
        // bad request.
        HttpEntity body = request.getBody();
        if (body.getContentType().getValue().contains("multipart/form-data")) {
            ESLKeyStore keyStore = ESLKeyStore.getInstance();
            MultipartFileParser parser = new MultipartFileParser();
            
            ByteArrayOutputStream outputStream = null;
            ByteArrayInputStream inputStream = null;
            try {
                outputStream = new ByteArrayOutputStream();
                // Buffers the uploaded file content in memory and returns its name; a null name
                // leads to the 400 'Could not read certificate.' reply below.
                String fileName = parser.writeFileFromStream(body, outputStream);
                
                if (fileName != null) {
                    // Exposes the buffered bytes again as an input stream for whichever importer
                    // the extension selects.
                    inputStream = new ByteArrayInputStream(outputStream.toByteArray());
                    // Lower-casing makes the extension match case-insensitive, so 'KEY.P12' is
                    // treated as a PKCS#12 container.
                    if (FilenameUtils.isExtension(fileName.toLowerCase(), "p12")) {
                        // The container password comes from the request parameters, not from the
                        // multipart body. Without that key the request is rejected with 400 before
                        // the key store is touched.
                        if (request.getRequestParameters().containsKey("password")) {
                            keyStore.importCertificateContainer(inputStream,
                                    request.getRequestParameters().get("password"));
                            response.respondMessage(String.format("Certificate(s) uploaded"));
                        }
                        else {
                            response.respondMessage("No password specified for container", 400);
                        }
                    }
                    else if (FilenameUtils.isExtension(fileName.toLowerCase(), new String[] {"crt", "cer", "der", "pem"})) {
                        try {
                            List<Certificate> certificates = certificateParser.parseCertificates(inputStream);
                            // An empty parse result is answered as a client error rather than an
                            // exception: a file yielding no certificates gets 400 with its name in
                            // the message.
                            if (certificates.size() > 0) {
                                keyStore.importCertificates(certificates);
                                response.respondMessage("Certificate uploaded");
                            }
                            else {
                                response.respondMessage(String.format(
                                        "Could not parse valid certificate from file %s", fileName), 400);
                            }
                        }
                        catch (InvalidCertifcateKeyException exc) {
                            response.respondMessage(String.format("Invalid key: %s", exc.getMessage()), 400);
                        }
                    }
                    else {
                        // The extension is taken from the name as uploaded, so the message shows
                        // the client's casing, e.g. 'TXT' for 'cert.TXT'.
                        response.respondMessage(
                                String.format("Invalid file extension: %s", FilenameUtils.getExtension(fileName)), 400);
                    }
                }
                else {
                    response.respondMessage("Could not read certificate.", 400);
                }
            }
            finally {
                // Both buffers are closed whichever branch ran; inputStream is still null here
                // when no file name came back.
                StreamUtils.close(outputStream);
                StreamUtils.close(inputStream);
            }
        }
        else {
            response.respondBadRequest();
        }
    }
    
    @Restrict
    @Route(method = HttpRequestMethod.GET, route = "certificate/keypair.xml")
    public void getKeyPair(WebserviceRequest request, WebserviceResponse response) throws Exception {
        response.respondMessage("Not implemented yet");
    }
    
    @Restrict
    @Route(method = HttpRequestMethod.POST, route = "certificate/keypair.html")
    public void setKeyPair(WebserviceRequest request, WebserviceResponse response) throws Exception {
        response.respondMessage("Not implemented yet");
    }
    
    @Restrict
    @Route(method = HttpRequestMethod.GET, route = "certificate/csr.xml")
    public void getCertificateSigningRequest(WebserviceRequest request, WebserviceResponse response)
            throws Exception {
        // Returns the default certificate properties that the CSR downloads are built from, not a
        // signing request itself.
        ESLKeyStore keyStore = ESLKeyStore.getInstance();
        CertificateProperties defaultProperties = keyStore.getDefaultProperties();
        Document document = keyStoreSerializer.toXML(defaultProperties);
        response.respondDocument(document, request.isGzipEncodingAccepted());
    }
    
    @Restrict
    @Route(method = HttpRequestMethod.GET, route = "certificate/csr.pem")
    public void downloadCSRPEM(WebserviceRequest request, WebserviceResponse response) throws Exception {
        ESLKeyStore keyStore = ESLKeyStore.getInstance();
        // Builds a fresh signing request from the current default properties on each call, so
        // changed defaults show up in the next download.
        String csrPem = keyStore.getCertificationRequestPEM(keyStore.getDefaultProperties());
        response.respondCSR(csrPem);
    }
    
    @Restrict
    @Route(method = HttpRequestMethod.GET, route = "certificate/csr.der")
    public void downloadCSRDER(WebserviceRequest request, WebserviceResponse response) throws Exception {
        ESLKeyStore keyStore = ESLKeyStore.getInstance();
        // Same request as the PEM route, returned in binary DER encoding.
        byte[] csrDer = keyStore.getCertificationRequestDER(keyStore.getDefaultProperties());
        response.respondDER(csrDer);
    }
    
    @Restrict
    @Route(method = HttpRequestMethod.POST, route = "certificate/generateCertificate.html")
    public void generateSelfSignedCertificate(WebserviceRequest request, WebserviceResponse response)
            throws Exception {
        // Reads no form input: generation uses the same default properties as the CSR routes, so
        // any POST to this route has the same effect.
        ESLKeyStore keyStore = ESLKeyStore.getInstance();
        keyStore.createAndStoreSelfSignedCertificate(keyStore.getDefaultProperties());
        response.respondMessage("New self-signed certificate generated.", 200);
    }
    
    @Restrict
    @Route(method = HttpRequestMethod.GET, route = "datetime.xml")
    public void getDateTimeSettings(WebserviceRequest request, WebserviceResponse response) throws Exception {
        // Time sync and time zone settings seed the form, while the date/time configuration is
        // passed in only when serializing; the false argument matches the one passed when parsing
        // in setDateTimeSettings.
        TimesyncConfiguration timesyncConfiguration = configurationManager.getTimesyncConfiguration();
        TimeZoneConfiguration timeZoneConfiguration = configurationManager.getTimeZoneConfiguration();
        Document document = new ConfigurationForm(timesyncConfiguration, timeZoneConfiguration, false)
                .toXML(configurationManager.getDateTimeConfiguration());
        response.respondDocument(document, request.isGzipEncodingAccepted());
    }
    
    @Restrict
    @Route(method = HttpRequestMethod.POST, route = "datetime.html")
    public void setDateTimeSettings(WebserviceRequest request, WebserviceResponse response) throws Exception {
        // Parse, validate, convert, store. A form that fails validation and a store that returns
        // false both produce the same reply: the submitted form as XML, so the client gets its own
        // values back rather than a success message.
        ConfigurationForm dateTimeForm = htmlFormParser.parseDateTimeForm(request.getBody(), false);
        if (this.validator.validate(dateTimeForm)) {
            TimesyncConfiguration timesyncConfiguration = dateTimeForm.toTimesyncConfiguration();
            TimeZoneConfiguration timeZoneConfiguration = dateTimeForm.toTimeZoneConfiguration();
            DateTimeConfiguration dateTimeConfiguration = dateTimeForm.toDateTimeConfiguration();
            
            // All three configurations go to the manager in one call, so from this handler's view
            // they succeed or fail together on a single boolean.
            if (configurationManager.setTimeConfiguration(dateTimeConfiguration, timeZoneConfiguration,
                    timesyncConfiguration)) {
                response.respondMessage("Date/Time settings updated.");
            }
            else {
                // The form is combined with the currently stored date/time configuration, not with
                // the one just converted from the post.
                Document document = dateTimeForm.toXML(configurationManager.getDateTimeConfiguration());
                response.respondDocument(document, request.isGzipEncodingAccepted());
            }
        }
        else {
            Document document = dateTimeForm.toXML(configurationManager.getDateTimeConfiguration());
            response.respondDocument(document, request.isGzipEncodingAccepted());
        }
    }
    
    @Restrict
    @Route(method = HttpRequestMethod.GET, route = "logging.xml")
    public void getLoggingSettings(WebserviceRequest request, WebserviceResponse response) throws Exception {
        // Unlike the date/time form, this form is built from a single configuration and serialized
        // with no extra argument.
        LoggingConfiguration loggingConfiguration = configurationManager.getLoggingConfiguration();
        Document document = new ConfigurationForm(loggingConfiguration, false).toXML();
        response.respondDocument(document, request.isGzipEncodingAccepted());
    }
    
    @Restrict
    @Route(method = HttpRequestMethod.POST, route = "logging.html")
    public void setLoggingSettings(WebserviceRequest request, WebserviceResponse response) throws Exception {
        // Follows the same parse, validate, convert and store sequence as the date/time route;
        // both failure paths return the posted form as XML.
        ConfigurationForm loggingForm = htmlFormParser.parseLoggingConfigurationForm(request.getBody(), false);
        if (this.validator.validate(loggingForm)) {
            LoggingConfiguration loggingConfiguration = loggingForm.toLoggingConfiguration();
            
            if (configurationManager.setLoggingConfiguration(loggingConfiguration)) {
                response.respondMessage("Logging settings updated.");
            }
            else {
                Document document = loggingForm.toXML();
                response.respondDocument(document, request.isGzipEncodingAccepted());
            }
        }
        else {
            Document document = loggingForm.toXML();
            response.respondDocument(document, request.isGzipEncodingAccepted());
        }
    }
    
    @Restrict
    @Route(method = HttpRequestMethod.GET, route = "truststore.xml")
    public void getTrustStoreSettings(WebserviceRequest request, WebserviceResponse response) throws Exception {
        TrustStoreConfiguration trustStoreConfiguration = configurationManager.getTrustStoreConfiguration();
        // This form constructor takes no boolean flag, unlike the date/time and logging forms.
        Document document = new ConfigurationForm(trustStoreConfiguration).toXML();
        response.respondDocument(document, request.isGzipEncodingAccepted());
    }
    
    @Restrict
    @Route(method = HttpRequestMethod.POST, route = "truststore.html")
    public void setTrustStoreSettings(WebserviceRequest request, WebserviceResponse response) throws Exception {
        // Same pattern as the other settings routes. The success text announces a restart, but
        // this handler itself issues no restart call; any restart would have to come from the
        // configuration manager.
        ConfigurationForm trustStoreForm = htmlFormParser.parseTrustStoreConfiguration(request.getBody(), false);
        if (this.validator.validate(trustStoreForm)) {
            TrustStoreConfiguration trustStoreConfiguration = trustStoreForm.toTrustStoreConfiguration();
            
            if (configurationManager.setTrustStoreConfiguration(trustStoreConfiguration)) {
                response.respondMessage("Truststore settings updated. Restarting service...");
            }
            else {
                Document document = trustStoreForm.toXML();
                response.respondDocument(document, request.isGzipEncodingAccepted());
            }
        }
        else {
            Document document = trustStoreForm.toXML();
            response.respondDocument(document, request.isGzipEncodingAccepted());
        }
    }
    
    /**
     * Subclasses implement both webservice configuration routes; the method and path come from the
     * annotations on these abstract declarations.
     */
    @Restrict
    @Route(method = HttpRequestMethod.GET, route = "webservice.xml")
    public abstract void getWebserviceConfiguration(WebserviceRequest request, WebserviceResponse response)
            throws Exception;
    
    @Restrict
    @Route(method = HttpRequestMethod.POST, route = "webservice.html")
    public abstract void setWebserviceConfiguration(WebserviceRequest request, WebserviceResponse response)
            throws Exception;
    
    @Restrict
    @Route(method = HttpRequestMethod.POST, route = "system/shutdown.xml")
    public void systemShutdown(WebserviceRequest request, WebserviceResponse response) throws Exception {
        // Each system route only starts the action and replies at once. Because the reply is sent
        // after the init call returns, a failing init propagates as an exception instead of
        // producing a message.
        backendControl.initSystemShutdown();
        response.respondMessage("Shutdown initialized.");
    }
    
    @Restrict
    @Route(method = HttpRequestMethod.POST, route = "system/reboot.xml")
    public void systemReboot(WebserviceRequest request, WebserviceResponse response) throws Exception {
        backendControl.initSystemReboot();
        response.respondMessage("Reboot initialized.");
    }
    
    @Restrict
    @Route(method = HttpRequestMethod.POST, route = "service/restart.xml")
    public void serviceRestart(WebserviceRequest request, WebserviceResponse response) throws Exception {
        backendControl.initServiceRestart();
        response.respondMessage("Service restart initialized.");
    }
    
    @Restrict
    @Route(method = HttpRequestMethod.POST, route = "service/restore.xml")
    public void serviceRestore(WebserviceRequest request, WebserviceResponse response) throws Exception {
        // Unlike the other control routes, the reply announces both a factory reset and a reboot,
        // matching the single combined init call.
        backendControl.initRestoreToFactoryDefaultsAndReboot();
        response.respondMessage("Restore to factory default settings initialized. Rebooting device...");
    }
    
    @Restrict
    @Route(method = HttpRequestMethod.POST, route = "software/upload.html")
    public void handleSoftwareUpload(WebserviceRequest request, WebserviceResponse response) throws Exception {
        HttpEntity body = request.getBody();
        // Uses the library's multipart content-type constant, where the certificate routes test a
        // literal string.
        if (body.getContentType().getValue().contains(HttpContentType.FORM_MULTIPART.getValue())) {
            MultipartFileParser multipartFileParser = new MultipartFileParser();
            try {
                // Writes the upload to a fixed directory on disk rather than into memory, then
                // passes the resulting File to the upload executor.
                File file = multipartFileParser.writeFileFromStream(body, "/opt/esl/backend/uploads");
                this.uploadExecutor.processUploadedFile(file);
                response.respondMessage("Software upload successful. Starting software update...");
                
            }
            catch (Exception exc) {
                logger.logException(exc);
                response.respondMessage(String.format("Software upload failed."), 400);
            }
        }
        else {
            response.respondMessage("Invalid content type.", 400);
        }
    }
    
    @Restrict
    @Route(method = HttpRequestMethod.POST, route = "configuration/upload.html")
    public void handleConfigurationUpload(WebserviceRequest request, WebserviceResponse response) throws Exception {
        HttpEntity body = request.getBody();
        // Same flow as the software upload, but the file goes to the configuration executor built
        // from the backend control.
        if (body.getContentType().getValue().contains(HttpContentType.FORM_MULTIPART.getValue())) {
            MultipartFileParser multipartFileParser = new MultipartFileParser();
            try {
                // Shares the upload directory with the software route, so both kinds of upload
                // land in the same place.
                File file = multipartFileParser.writeFileFromStream(body, "/opt/esl/backend/uploads");
                this.configurationUploadExecutor.processUploadedFile(file);
                response.respondMessage("Configuration upload successful. Applying configuration...");
            }
            catch (Exception exc) {
                logger.logException(exc);
                response.respondMessage(String.format("Configuration upload failed."), 400);
            }
        }
        else {
            response.respondMessage("Invalid content type.", 400);
        }
    }
    
    @Restrict
    @Route(method = HttpRequestMethod.POST, route = "certificate/trusted.html")
    public void uploadTrustedCertificate(WebserviceRequest request, WebserviceResponse response) throws Exception {
        HttpEntity body = request.getBody();
        // Mirrors uploadCertificate, but targets the trust store singleton, has no p12 branch and
        // does not catch InvalidCertifcateKeyException.
        if (body.getContentType().getValue().contains("multipart/form-data")) {
            ESLTrustStore keyStore = ESLTrustStore.getInstance();
            MultipartFileParser parser = new MultipartFileParser();
            
            ByteArrayOutputStream outputStream = null;
            ByteArrayInputStream inputStream = null;
            try {
                outputStream = new ByteArrayOutputStream();
                String fileName = parser.writeFileFromStream(body, outputStream);
                
                if (fileName != null) {
                    inputStream = new ByteArrayInputStream(outputStream.toByteArray());
                    if (FilenameUtils.isExtension(fileName.toLowerCase(), new String[] {"crt", "cer", "der", "pem"})) {
                        List<Certificate> certificates = certificateParser.parseCertificates(inputStream);
                        // Only the first parsed certificate is imported, so a bundle of three
                        // stores just one. removeExtension strips only the last suffix and keeps
                        // the name's casing, e.g. 'Root.CA.PEM' becomes alias 'Root.CA'.
                        if (certificates.size() > 0) {
                            // the file name without extension is used as alias
                            keyStore.importCertificate(FilenameUtils.removeExtension(fileName), certificates.get(0));
                            response.respondMessage("Trusted certificate uploaded");
                        }
                        else {
                            response.respondMessage(String.format("Could not parse valid certificate from file %s",
                                    fileName), 400);
                        }
                    }
                    else {
                        response.respondMessage(
                                String.format("Invalid file extension: %s", FilenameUtils.getExtension(fileName)), 400);
                    }
                }
                else {
                    response.respondMessage("Could not read certificate.", 400);
                }
            }
            finally {
                StreamUtils.close(outputStream);
                StreamUtils.close(inputStream);
            }
        }
        else {
            response.respondBadRequest();
        }
    }
    
    @Restrict
    @Route(method = HttpRequestMethod.GET, route = "certificate/trusted.xml")
    public void getTrustedCertificates(WebserviceRequest request, WebserviceResponse response) throws Exception {
        // The list comes from getTrustedCertificates on the key store singleton and is serialized
        // to XML.
        Document document = keyStoreSerializer.trustedCertificatesToXML(ESLKeyStore
                .getInstance().getTrustedCertificates());
        response.respondDocument(document, request.isGzipEncodingAccepted());
    }
    
    @Restrict
    @Route(method = HttpRequestMethod.POST, route = "certificate/deleteTrustedCertificate.html")
    public void deleteTrustedCertificate(WebserviceRequest request, WebserviceResponse response) throws Exception {
        HttpEntity body = request.getBody();
        // The alias is read from the posted form body through HttpFormParser, not from the request
        // parameters used by the p12 upload.
        HttpFormParser formParser = new HttpFormParser(body);
        
        String alias = formParser.getValue("alias");
        ESLTrustStore.getInstance().deleteCertificate(alias);
        // The reply echoes the alias as submitted.
        response.respondMessage(String.format("Deleted certificate with alias %s", alias));
    }
    
    /**
     * Gets the route for specific implementations.
     * Can be overridden to change the resulting route.
     * @param route the route pattern
     * @return the resulting route
     */
    public String getRouteFromPattern(String route) {
        // Identity by default: a pattern such as 'datetime.xml' comes back unchanged unless a
        // subclass overrides this method.
        return route;
    }
    
}
