/*
 * Serves the access point's administration web interface, with one method per route that reads or
 * changes device settings through the configuration manager, system attributes and backend control
 * inherited from the base handler. Read routes build a ConfigurationForm or a serializer document
 * from the current settings and send it as XML, gzip-compressed when the request accepts it. Write
 * routes parse the request body, usually validate it, and hand the result to the configuration
 * manager. When validation fails or the manager rejects the change, most of them send the
 * submitted form back as XML instead of a success message. Some changes also ask backend control
 * to rewrite the environment file or to restart the communication daemon or the service. Every
 * route except the two password routes carries Restrict.
 */
package at.draverel.esl.accesspoint.http;

import at.draverel.esl.accesspoint.AccessPointRuntimeConfiguration;
import at.draverel.esl.admin.AccessPointConfigurationXMLSerializer;
import at.draverel.esl.admin.AdministrationWebserviceRequestHandler;
import at.draverel.esl.admin.ConfigurationForm;
import at.draverel.esl.admin.platform.AccessPointSystemAttributes;
import at.draverel.esl.admin.platform.BackendTaskStatus;
import at.draverel.esl.admin.platform.config.SSLConfiguration;
import at.draverel.esl.admin.platform.config.WebserviceConfiguration;
import at.draverel.esl.admin.platform.config.accesspoint.AccessPointConfiguration;
import at.draverel.esl.admin.platform.config.accesspoint.AutoConfiguration;
import at.draverel.esl.admin.platform.config.accesspoint.BroadcastConfiguration;
import at.draverel.esl.admin.platform.config.accesspoint.ThinAPConfiguration;
import at.draverel.esl.admin.platform.config.accesspoint.WirelessConfiguration;
import at.draverel.esl.admin.platform.config.control.AccessPointBackendControl;
import at.draverel.esl.admin.platform.config.manager.AccessPointConfigurationManager;
import at.draverel.esl.admin.platform.config.network.NetworkConfiguration;
import at.draverel.esl.admin.platform.upload.AccessPointSoftwareUploadExecutor;
import at.draverel.esl.msp.MSPConfiguration;
import at.draverel.esl.xml.AccessPointTLSCertificateXMLSerializer;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.http.HttpContentType;
import at.draverel.toolkit.http.HttpFormParser;
import at.draverel.toolkit.http.HttpRequestMethod;
import at.draverel.toolkit.http.MultipartFileParser;
import at.draverel.toolkit.http.Restrict;
import at.draverel.toolkit.http.Route;
import at.draverel.toolkit.http.WebserviceRequest;
import at.draverel.toolkit.http.WebserviceResponse;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.log.LogEntry;
import at.draverel.toolkit.log.LogList;
import at.draverel.toolkit.log.MemoryLogger;
import at.draverel.toolkit.security.Password;
import at.draverel.toolkit.xml.SerializeException;

import java.io.File;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.logging.log4j.Level;
import org.w3c.dom.Document;

/**
 * Class-level route; each method's own Route annotation names the HTTP method and route string it
 * answers.
 */
@Route(route = "/service/config")
public class AccessPointAdministrationWebserviceRequestHandler extends AdministrationWebserviceRequestHandler<AccessPointConfigurationManager, AccessPointBackendControl,AccessPointSystemAttributes> {

    /**
     * Used only by handleFirmwareUpload, which logs an upload failure here before sending its 400
     * reply.
     */
    static ESLLogger logger = ESLLogger.getLogger(AccessPointAdministrationWebserviceRequestHandler.class);

    /**
     * Kept here as well as passed to the base class, because the webservice form's port, the
     * forced broadcast and identify mode all go through it.
     */
    private final AccessPointRuntimeConfiguration runtimeConfiguration;
    /**
     * Builds the password-change document and serializes the full platform configuration; it also
     * parses the XML bodies of the all.xml and thinApMode.xml routes.
     */
    private final AccessPointConfigurationXMLSerializer xmlSerializer;
    /**
     * Bound to backendControl at construction; it receives each firmware file after the file has
     * been written to the uploads folder.
     */
    private final AccessPointSoftwareUploadExecutor firmwareUploadExecutor;
    /**
     * Supplies the ThinAP TLS certificate for the XML view route and the PEM and DER download
     * routes.
     */
    private final AccessPointTLSCertificateXMLSerializer tlsCertificateSerializer;

    /**
     * Fixed directory where MultipartFileParser writes both firmware uploads and ThinAP
     * certificate uploads before they are processed.
     */
    private static final String UPLOADS_FOLDER = "/opt/esl/backend/uploads";

    /**
     * Every field is set here and never reassigned, so all routes of one handler share the same
     * serializers and upload executor.
     */
    public AccessPointAdministrationWebserviceRequestHandler(AccessPointBackendControl backendControl, AccessPointConfigurationManager configurationManager, AccessPointSystemAttributes systemAttributes, AccessPointRuntimeConfiguration runtimeConfiguration) throws InitializationException {
        super(backendControl, configurationManager, systemAttributes, runtimeConfiguration);
        this.runtimeConfiguration = runtimeConfiguration;
        xmlSerializer = new AccessPointConfigurationXMLSerializer();
        firmwareUploadExecutor = new AccessPointSoftwareUploadExecutor(backendControl);
        tlsCertificateSerializer = new AccessPointTLSCertificateXMLSerializer();
    }

    /**
     * Unrestricted GET that returns the password-change form document; it reads nothing from the
     * request except the gzip preference.
     */
    @Route(method = HttpRequestMethod.GET, route = "password.xml")
    public void changePassword(WebserviceRequest request, WebserviceResponse response) throws SerializeException {
        response.respondDocument(xmlSerializer.createChangePasswordXML(), request.isGzipEncodingAccepted() );
    }

    /**
     * Unrestricted POST that changes the admin password from the form fields oldPassword,
     * newPassword and newPasswordConfirm, answering each rejection with a plain message and its
     * own status code.
     */
    @Route(method = HttpRequestMethod.POST, route = "password.html")
    public void setPassword(WebserviceRequest request, WebserviceResponse response ) throws Exception {
        HttpFormParser formParser = new HttpFormParser( request.getBody() );
        String oldPassword = formParser.getValue( "oldPassword" );
        String newPassword = formParser.getValue( "newPassword" );
        String newPasswordConfirm = formParser.getValue( "newPasswordConfirm" );

        // The checks run in a fixed order and the first match wins: a missing or empty field gives
        // 400, then a wrong old password gives 401, then a confirmation mismatch gives 400, then
        // reuse of the old password gives 400. Example: new "y" and confirm "z" with a correct old
        // password yield the confirmation message, but with a wrong old password they yield 401,
        // because verification comes first.
        if ( oldPassword == null || oldPassword.isEmpty() || newPassword == null || newPassword.isEmpty() || newPasswordConfirm == null || newPasswordConfirm.isEmpty() ) {
            response.respondMessage( "Incomplete input.", 400 );
        } else if ( !systemAttributes.getPassword().verify( oldPassword ) ) {
            response.respondMessage( "Wrong password.", 401 );
        } else if ( !newPassword.equals( newPasswordConfirm ) ) {
            response.respondMessage( "Password confirmation does not match new password.", 400 );
        } else if ( oldPassword.equals( newPassword ) ) {
            response.respondMessage( "Old and new password have to be different.", 400 );
        } else {
            // Reached only after all four checks pass; the new value is wrapped by
            // Password.createFromPlainPassword before it is stored, and the reply uses
            // respondMessage's default status.
            systemAttributes.setPassword( Password.createFromPlainPassword( newPassword ) );
            response.respondMessage( "Password changed." );
        }

    }

    /**
     * The wireless form is built together with the current auto-configuration flag, so the
     * document carries both the settings and that flag.
     */
    @Restrict
    @Route(method = HttpRequestMethod.GET, route = "wireless.xml")
    public void getWirelessSettings(WebserviceRequest request, WebserviceResponse response) throws Exception {
        WirelessConfiguration wirelessConfiguration = configurationManager.getWirelessConfiguration();
        ConfigurationForm transmissionForm = new ConfigurationForm( wirelessConfiguration, configurationManager.getAutoConfiguration().isEnabled() );
        Document document = transmissionForm.toXML();
        response.respondDocument( document, request.isGzipEncodingAccepted() );

    }

    /**
     * Each path sends exactly one response: success text when the manager accepts the change,
     * otherwise the parsed form echoed as XML.
     */
    @Restrict
    @Route(method = HttpRequestMethod.POST, route = "wireless.html")
    public void setWirelessSettings(WebserviceRequest request, WebserviceResponse response) throws Exception {
        HttpEntity body = request.getBody();
        // The current auto-configuration flag is handed to the parser, just as it is handed to the
        // form on the matching GET route.
        ConfigurationForm transmissionForm = htmlFormParser.parseTransmissionConfigurationForm( body, configurationManager.getAutoConfiguration().isEnabled() );
        if ( validator.validate( transmissionForm ) ) {
            // The manager's boolean chooses between the success text and the echoed form; a false
            // return and a failed validation produce the same response.
            if ( configurationManager.setWirelessConfiguration( transmissionForm.toWirelessConfiguration() ) ) {
                response.respondMessage( "Wireless settings updated." );
            } else {
                Document document = transmissionForm.toXML();
                response.respondDocument( document, request.isGzipEncodingAccepted() );
            }
        } else {
            Document document = transmissionForm.toXML();
            response.respondDocument( document, request.isGzipEncodingAccepted() );
        }


    }

    /**
     * The form is built from the single output power level, and the maximum level is supplied only
     * when the form is turned into XML.
     */
    @Restrict
    @Route(method = HttpRequestMethod.GET, route = "outputPower.xml")
    public void getRfPowerSetting(WebserviceRequest request, WebserviceResponse response) throws Exception {
        WirelessConfiguration wirelessConfiguration = configurationManager.getWirelessConfiguration();
        ConfigurationForm rfPowerForm = new ConfigurationForm( wirelessConfiguration.getRadioOutputPowerLevel(), configurationManager.getAutoConfiguration().isEnabled() );
        Document document = rfPowerForm.toXML( wirelessConfiguration.getMaxRadioOutputPowerLevel() );
        response.respondDocument( document, request.isGzipEncodingAccepted() );
    }

    @Restrict
    @Route(method = HttpRequestMethod.POST, route = "outputPower.html")
    public void setRfPowerSEtting(WebserviceRequest request, WebserviceResponse response) throws Exception {
        HttpEntity body = request.getBody();
        ConfigurationForm rfPowerForm = htmlFormParser.parseOutputPowerConfigurationForm( body, configurationManager.getAutoConfiguration().isEnabled() );
        if ( validator.validate( rfPowerForm ) ) {
            // On rejection the maximum power level is read again from the stored wireless
            // configuration for the echoed document, so it matches what the GET route shows.
            if ( configurationManager.setOutputPowerConfiguration( rfPowerForm.toRfPowerSetting() ) ) {
                response.respondMessage( "Output power settings updated." );
            } else {
                Document document = rfPowerForm.toXML( configurationManager.getWirelessConfiguration().getMaxRadioOutputPowerLevel() );
                response.respondDocument( document, request.isGzipEncodingAccepted() );
            }
        } else {
            Document document = rfPowerForm.toXML( configurationManager.getWirelessConfiguration().getMaxRadioOutputPowerLevel() );
            response.respondDocument( document, request.isGzipEncodingAccepted() );
        }
    }

    @Restrict
    @Route(method = HttpRequestMethod.GET, route = "network.xml")
    public void getNetworkSettings(WebserviceRequest request, WebserviceResponse response) throws Exception {
        NetworkConfiguration networkConfiguration = configurationManager.getNetworkConfiguration();
        Document document = new ConfigurationForm( networkConfiguration, configurationManager.getAutoConfiguration().isEnabled() ).toXML();
        response.respondDocument( document, request.isGzipEncodingAccepted() );
    }

    @Restrict
    @Route(method = HttpRequestMethod.POST, route = "network.html")
    public void setNetworkSettings(WebserviceRequest request, WebserviceResponse response) throws Exception {
        // Passes a fixed false where most other setters pass the current auto-configuration flag.
        ConfigurationForm networkForm = htmlFormParser.parseNetworkInfoConfigurationForm( request.getBody(), false );
        if ( validator.validate( networkForm ) ) {
            if ( configurationManager.setNetworkConfiguration( networkForm.toNetworkConfiguration() ) ) {
                // The success text announces a network restart, but this method itself requests no
                // restart from backend control.
                response.respondMessage( "Network settings updated. Restarting network service..." );
            } else {
                Document document = networkForm.toXML();
                response.respondDocument( document, request.isGzipEncodingAccepted() );
            }
        } else {
            Document document = networkForm.toXML();
            response.respondDocument( document, request.isGzipEncodingAccepted() );
        }
    }

    @Restrict
    @Route(method = HttpRequestMethod.GET, route = "communicationDaemon.xml")
    public void getCommunicationDaemon(WebserviceRequest request, WebserviceResponse response) throws Exception {
        ThinAPConfiguration thinAPConfiguration = configurationManager.getThinAPConfiguration();
        // This form is built from the device mode and the ThinAP configuration, not from the
        // auto-configuration flag.
        Document document = new ConfigurationForm( systemAttributes.getDeviceMode(), thinAPConfiguration ).toXML();
        response.respondDocument( document, request.isGzipEncodingAccepted() );
    }

    @Restrict
    @Route(method = HttpRequestMethod.POST, route = "communicationDaemon.html")
    public void setCommunicationDaemon(WebserviceRequest request, WebserviceResponse response) throws Exception {
        ConfigurationForm communicationDaemonForm = htmlFormParser.parseCommunicationDaemonConfigurationForm( request.getBody() );
        if ( validator.validate( communicationDaemonForm ) ) {
            // The form is merged onto the current ThinAP configuration, and the difference is
            // taken against the stored one before setThinAPConfiguration replaces it.
            ThinAPConfiguration newConfig = communicationDaemonForm.toThinAPConfiguration( configurationManager.getThinAPConfiguration() );
            ThinAPConfiguration.Difference diff = newConfig.getDifferenceTo( configurationManager.getThinAPConfiguration() );
            if ( diff.isDifferent() ) {
                configurationManager.setThinAPConfiguration( newConfig );
                String responseMessage = "";
                // A change in connection mode, TLS or strict verification requests a new
                // environment file and then a daemon restart. Example: if only TLS changed, the
                // reply is "Connection mode updated. Communication daemon restart initialized. "
                // and no service restart follows.
                if ( diff.isConnectionModeDifferent() || diff.isTLSDifferent() || diff.isTLSStrictVerificationDifferent() ) {
                    backendControl.initCreateESLEnvironmentFile();
                    backendControl.initCommunicationDaemonRestart();
                    responseMessage += "Connection mode updated. Communication daemon restart initialized. ";
                }
                // Messages accumulate, so changing both connection mode and thin mode returns both
                // sentences; for a thin-mode change the reply is written before initServiceRestart
                // is called.
                if ( diff.isThinModeDifferent() ) {
                    responseMessage += "ThinAP mode updated. Service restart initialized.";
                    response.respondMessage( responseMessage );
                    backendControl.initServiceRestart();
                } else
                    response.respondMessage( responseMessage.isEmpty() ? "Communication daemon settings updated" : responseMessage );
            } else {
                // A form that validates but matches the stored configuration stores nothing and
                // requests no restart.
                response.respondMessage( "Communication Daemon settings unchanged!" );
            }
        } else {
            // A form that fails validation gets a fixed message instead of an echoed form, unlike
            // the other setters.
            response.respondMessage( "Communication Daemon settings unchanged, could not validate form!" );
        }
    }

    @Restrict
    @Route(method = HttpRequestMethod.GET, route = "msp.xml")
    public void getMSPSettings(WebserviceRequest request, WebserviceResponse response) throws Exception {
        MSPConfiguration mspConfiguration = configurationManager.getMspConfiguration();
        Document document = new ConfigurationForm( mspConfiguration, configurationManager.getAutoConfiguration().isEnabled() ).toXML();
        response.respondDocument( document, request.isGzipEncodingAccepted() );
    }

    @Restrict
    @Route(method = HttpRequestMethod.POST, route = "msp.html")
    public void setMSPSettings(WebserviceRequest request, WebserviceResponse response) throws Exception {
        // Follows the same parse, validate and store flow as the wireless route, applied to the
        // MSP configuration.
        ConfigurationForm mspForm = htmlFormParser.parseMSPConfigurationForm( request.getBody(), configurationManager.getAutoConfiguration().isEnabled() );
        if ( validator.validate( mspForm ) ) {
            if ( configurationManager.setMspConfiguration( mspForm.toMSPConfiguration() ) ) {
                response.respondMessage( "MSP settings updated." );
            } else {
                Document document = mspForm.toXML();
                response.respondDocument( document, request.isGzipEncodingAccepted() );
            }
        } else {
            Document document = mspForm.toXML();
            response.respondDocument( document, request.isGzipEncodingAccepted() );
        }
    }

    @Restrict
    @Route(method = HttpRequestMethod.GET, route = "autoConfig.xml")
    public void getAutoConfigSettings(WebserviceRequest request, WebserviceResponse response) throws Exception {
        boolean autoConfig = configurationManager.getAutoConfiguration().isEnabled();
        // This form pairs the device mode with the auto-configuration flag.
        Document document = new ConfigurationForm( systemAttributes.getDeviceMode(), autoConfig ).toXML();
        response.respondDocument( document, request.isGzipEncodingAccepted() );
    }

    @Restrict
    @Route(method = HttpRequestMethod.POST, route = "autoConfig.html")
    public void setAutoConfigSettings(WebserviceRequest request, WebserviceResponse response) throws Exception {
        HttpFormParser formParser = new HttpFormParser( request.getBody() );
        // Reads the autoConfig field through getBooleanValue; the input is not validated.
        boolean autoConfigEnabled = formParser.getBooleanValue( "autoConfig" );
        if ( configurationManager.setAutoConfiguration( new AutoConfiguration( autoConfigEnabled ) ) ) {
            response.respondMessage( "Centralized configuration settings updated." );
        } else {
            // On rejection the GET handler answers, so the client gets the stored
            // auto-configuration state rather than its own submission.
            getAutoConfigSettings( request, response );
        }
    }

    @Restrict
    @Route(method = HttpRequestMethod.GET, route = "broadcast.xml")
    public void getBroadcastSettings(WebserviceRequest request, WebserviceResponse response) throws Exception {
        BroadcastConfiguration broadcastConfiguration = configurationManager.getBroadcastConfiguration();
        Document document = new ConfigurationForm( broadcastConfiguration, configurationManager.getAutoConfiguration().isEnabled() ).toXML();
        response.respondDocument( document, request.isGzipEncodingAccepted() );
    }

    @Restrict
    @Route(method = HttpRequestMethod.POST, route = "broadcast.html")
    public void setBroadcastSettings(WebserviceRequest request, WebserviceResponse response) throws Exception {
        // Follows the same parse, validate and store flow as the wireless route, applied to the
        // broadcast configuration.
        ConfigurationForm broadcastForm = htmlFormParser.parseBroadcastConfigurationForm( request.getBody(), configurationManager.getAutoConfiguration().isEnabled() );
        if ( validator.validate( broadcastForm ) ) {
            if ( configurationManager.setBroadcastConfiguration( broadcastForm.toBroadcastConfiguration() ) ) {
                response.respondMessage( "Broadcast settings updated." );
            } else {
                Document document = broadcastForm.toXML();
                response.respondDocument( document, request.isGzipEncodingAccepted() );
            }
        } else {
            Document document = broadcastForm.toXML();
            response.respondDocument( document, request.isGzipEncodingAccepted() );
        }
    }

    @Restrict
    @Route(method = HttpRequestMethod.GET, route = "webservice.xml")
    public void getWebserviceConfiguration( WebserviceRequest request, WebserviceResponse response ) throws Exception {
        WebserviceConfiguration webserviceConfiguration = configurationManager.getWebserviceConfiguration();
        // The running port from the runtime configuration is added beside the stored webservice
        // settings, so the document carries both.
        Document document = new ConfigurationForm( systemAttributes.getDeviceMode(), webserviceConfiguration, runtimeConfiguration.getPort() ).toXML();
        response.respondDocument( document, request.isGzipEncodingAccepted() );
    }

    @Restrict
    @Route( method = HttpRequestMethod.POST, route = "webservice.html" )
    public void setWebserviceConfiguration( WebserviceRequest request, WebserviceResponse response ) throws Exception {
        // There is no validator pass here; only the configuration manager's return decides between
        // the success text and the echoed form.
        ConfigurationForm webserviceForm = htmlFormParser.parseWebserviceConfiguration( request.getBody() );
        if ( configurationManager.setWebserviceConfiguration( webserviceForm.toWebserviceConfiguration() ) ) {
            response.respondMessage( "Webservice settings updated. Restarting service..." );
        } else {
            Document document = webserviceForm.toXML();
            response.respondDocument( document, request.isGzipEncodingAccepted() );
        }
    }

    @Restrict
    @Route( method = HttpRequestMethod.POST, route = "firmware/upload.html" )
    public void handleFirmwareUpload( WebserviceRequest request, WebserviceResponse response ) throws Exception {
        HttpEntity body = request.getBody();
        // contains is used rather than equals because a multipart Content-Type value carries a
        // boundary parameter after the media type.
        if ( !body.getContentType().getValue().contains( HttpContentType.FORM_MULTIPART.getValue() ) ) {
            response.respondMessage( "Invalid content type.", 400 );
        } else {
            MultipartFileParser parser = new MultipartFileParser();
            // Any exception from writing or processing the file is logged and turned into a
            // generic 400 reply, so an upload failure does not propagate from this route.
            try {
                // The file is written to the uploads folder first; the executor only receives the
                // written file.
                File file = parser.writeFileFromStream( body, UPLOADS_FOLDER );
                firmwareUploadExecutor.processUploadedFile( file );
                response.respondMessage( "Firmware upload successful. Starting firmware update..." );
            } catch ( Exception exc ) {
                logger.logException( exc );
                response.respondMessage( String.format( "Firmware upload failed." ), 400 );
            }
        }
    }

    @Restrict
    @Route(method = HttpRequestMethod.POST, route = "all.xml")
    public void setConfiguration(WebserviceRequest request, WebserviceResponse response) throws Exception {
        // The current ThinAP configuration is passed to the parser together with the raw body
        // stream. The manager's boolean picks one of the two messages, and neither path echoes the
        // parsed configuration.
        if ( configurationManager.setAccessPointConfiguration( xmlSerializer.parseXML( request.getBody().getContent(), configurationManager.getThinAPConfiguration() ) ) ) {
            response.respondMessage( "Configuration updated." );
        } else {
            response.respondMessage( "Configuration unchanged." );
        }
    }

    @Restrict
    @Route(method = HttpRequestMethod.GET, route = "configuration.xml")
    public void getConfiguration(WebserviceRequest request, WebserviceResponse response) throws Exception {
        // The full platform configuration is serialized by the same xmlSerializer that parses
        // all.xml bodies.
        AccessPointConfiguration accessPointConfiguration = configurationManager.getPlatformConfiguration();
        Document document = xmlSerializer.toXML( accessPointConfiguration );
        response.respondDocument( document, request.isGzipEncodingAccepted() );
    }

    @Restrict
    @Route( method = HttpRequestMethod.GET, route = "system/viewLog.xml" )
    public void getLogging( WebserviceRequest request, WebserviceResponse response ) throws Exception {
        // When the in-memory logger is off, a plain message replaces the document. Otherwise
        // LogList filters its entries at DEBUG level, and the result is serialized with the
        // inherited xmlToolkit.
        if ( MemoryLogger.isEnabled() ) {
            List<LogEntry> logList = LogList.getInstance().filterByLevel( Level.DEBUG );
            Document document = LogList.toXML( logList, xmlToolkit );
            response.respondDocument( document, request.isGzipEncodingAccepted() );
        } else {
            response.respondMessage( "Logging disabled." );
        }
    }

    @Restrict
    @Route( method = HttpRequestMethod.POST, route = "sendBroadcast.xml" )
    public void sendBroadcast( WebserviceRequest request, WebserviceResponse response ) throws Exception {
        // Triggers a discovery broadcast through the runtime configuration; no request data is
        // read.
        runtimeConfiguration.forceBroadcast();
        response.respondMessage( "Discovery broadcast message sent." );
    }

    @Restrict
    @Route( method = HttpRequestMethod.POST, route = "identifyDevice.xml" )
    public void identifyDevice( WebserviceRequest request, WebserviceResponse response ) throws Exception {
        runtimeConfiguration.enableIdentifyMode();
        // The five minutes in the reply is a literal in this format call, not a value read from
        // the runtime configuration.
        response.respondMessage( String.format( "Identify device mode enabled for %d minutes. Status LED will flash green.", 5 ) );
    }

    @Restrict
    @Route( method = HttpRequestMethod.GET, route = "ssl.xml" )
    public void getSSLConfiguration( WebserviceRequest request, WebserviceResponse response ) throws Exception {
        SSLConfiguration sslConfiguration = configurationManager.getSSLConfiguration();
        // Passes false for the flag, as setSSLConfiguration also does when it parses the form.
        Document document = new ConfigurationForm( sslConfiguration, false ).toXML();
        response.respondDocument( document, request.isGzipEncodingAccepted() );
    }

    @Restrict
    @Route( method = HttpRequestMethod.POST, route = "ssl.html" )
    public void setSSLConfiguration( WebserviceRequest request, WebserviceResponse response ) throws Exception {
        ConfigurationForm sslForm = htmlFormParser.parseSSLConfigurationForm( request.getBody(), false );
        if ( validator.validate( sslForm ) ) {
            if ( configurationManager.setSSLConfiguration( sslForm.toSSLConfiguration() ) ) {
                response.respondMessage( "SSL settings updated. Restarting service..." );
            } else {
                Document document = sslForm.toXML();
                response.respondDocument( document, request.isGzipEncodingAccepted() );
            }
        } else {
            Document document = sslForm.toXML();
            response.respondDocument( document, request.isGzipEncodingAccepted() );
        }

    }

    @Restrict
    @Route( method = HttpRequestMethod.POST, route = "thinApMode.xml" )
    public void setThinAPMode( WebserviceRequest request, WebserviceResponse response ) throws Exception {
        // Parses the requested ThinAP settings from the XML body. It then rebuilds them with
        // updateTLSSetting, using the parsed TLS flag and the stored configuration's strict
        // verification flag.
        ThinAPConfiguration newConfig = xmlSerializer.parseThinAPModeXML( request.getBody().getContent() );
        newConfig = ThinAPConfiguration.updateTLSSetting( newConfig, newConfig.isTLSEnabled(), configurationManager.getThinAPConfiguration().isTLSStrictVerficationEnabled() );
        ThinAPConfiguration.Difference diff = newConfig.getDifferenceTo( configurationManager.getThinAPConfiguration() );
        // When the difference is non-empty but none of the checked kinds differ, the reply is an
        // empty message.
        if ( diff.isDifferent() ) {
            configurationManager.setThinAPConfiguration( newConfig );
            String responseMessage = "";
            // Here only a connection mode or TLS difference requests the environment file and the
            // daemon restart.
            if ( diff.isConnectionModeDifferent() || diff.isTLSDifferent() ) {
                backendControl.initCreateESLEnvironmentFile();
                backendControl.initCommunicationDaemonRestart();
                responseMessage += "Connection mode updated. Communication daemon restart initialized. ";
            }
            // As on the form route, the reply is sent before the service restart is requested.
            if ( diff.isThinModeDifferent() ) {
                responseMessage += "ThinAP mode updated. Service restart initialized.";
                response.respondMessage( responseMessage );
                backendControl.initServiceRestart();
            } else
                response.respondMessage( responseMessage );
        } else {
            // An unchanged mode stores nothing and requests no restart.
            response.respondMessage( "ThinAP mode unchanged." );
        }
    }

    @Restrict
    @Route( method = HttpRequestMethod.POST, route = "service/restartDaemon.xml" )
    public void restartDaemon( WebserviceRequest request, WebserviceResponse response ) throws Exception {
        // Requests a daemon restart unconditionally, without reading the request or the
        // configuration.
        backendControl.initCommunicationDaemonRestart();
        response.respondMessage( "Communication Daemon restart initialized." );
    }

    @Restrict
    @Route( method = HttpRequestMethod.POST, route = "certificate/thinap/upload.html" )
    public void uploadThinApCertificate( WebserviceRequest request, WebserviceResponse response ) throws Exception {
        HttpEntity body = request.getBody();
        // Matches the literal media type, where firmware upload uses
        // HttpContentType.FORM_MULTIPART; a mismatch gets respondBadRequest rather than a message.
        if ( !body.getContentType().getValue().contains( "multipart/form-data" ) ) {
            response.respondBadRequest();
        } else {
            MultipartFileParser parser = new MultipartFileParser();
            // Unlike the firmware route there is no catch here, so exceptions from writing
            // propagate; a null file gets a 400 message.
            File file = parser.writeFileFromStream( body, UPLOADS_FOLDER );
            if ( file != null ) {
                // Only the file name, not its path, is handed to backend control, and any status
                // other than FAILED is reported as success.
                BackendTaskStatus status = backendControl.initThinAPTLSUpdate( file.getName() );
                if ( status == BackendTaskStatus.FAILED ) {
                    response.respondMessage( "Could not upload certificate.", 400 );
                } else {
                    response.respondMessage( String.format( "Certificate(s) uploaded" ) );
                }
            } else {
                response.respondMessage( "Could not read certificate.", 400 );
            }
        }

    }

    @Restrict
    @Route( method = HttpRequestMethod.GET, route = "certificate/thinap/view.xml" )
    public void getThinApCertificate( WebserviceRequest request, WebserviceResponse response ) throws Exception {
        // Sends the certificate document built by the TLS certificate serializer as XML, honouring
        // the gzip preference.
        Document document = tlsCertificateSerializer.certificateToXML();
        response.respondDocument( document, request.isGzipEncodingAccepted() );
    }

    @Restrict
    @Route( method = HttpRequestMethod.GET, route = "certificate/thinap/certificate.pem" )
    public void downloadThinApCertificatePEM( WebserviceRequest request, WebserviceResponse response ) throws Exception {
        // Sends the ThinAP certificate in PEM form through respondPEM; the DER route below differs
        // only in encoding.
        response.respondPEM( tlsCertificateSerializer.getCertificatePEM() );
    }

    @Restrict
    @Route( method = HttpRequestMethod.GET, route = "certificate/thinap/certificate.der" )
    public void downloadThinApCertificateDER( WebserviceRequest request, WebserviceResponse response ) throws Exception {
        response.respondDER( tlsCertificateSerializer.getCertificateDER() );
    }

    @Restrict
    @Route( method = HttpRequestMethod.POST, route = "certificate/thinap/restoreCertificate.html" )
    public void generateThinApDefaultCertificate( WebserviceRequest request, WebserviceResponse response ) throws Exception {
        // Asks backend control to reset the ThinAP TLS certificate; FAILED gives 400, and any
        // other status gives an explicit 200.
        BackendTaskStatus status = backendControl.initThinAPTLSReset();
        if ( status == BackendTaskStatus.FAILED )
            response.respondMessage( "Could not restored default certificate.", 400 );
        else
            response.respondMessage( "Restored default certificate.", 200 );

    }

    /**
     * Returns the route unchanged, so a route pattern is used as its own route string.
     */
    public String getRouteFromPattern( String route ) {
        return route;
    }

}
