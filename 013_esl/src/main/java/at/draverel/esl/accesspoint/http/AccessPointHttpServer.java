/*
 * Builds the access point's embedded web server. The constructor first chooses the two
 * authentication schemes, then registers webservice handlers whose set, stylesheets and protection
 * depend on the access point mode, on the type looked up from the system ID, and on whether a
 * serial configuration manager exists. Each handler is wrapped in a BasicHttpRequestHandler that
 * shares one exception serializer. Configuration routes always use basic authentication against
 * the admin password from the system attributes, while service routes use it only at high
 * protection level.
 */
package at.draverel.esl.accesspoint.http;

import at.draverel.esl.accesspoint.AccessPoint;
import at.draverel.esl.accesspoint.AccessPointCommonDataListener;
import at.draverel.esl.accesspoint.AccessPointDataListener;
import at.draverel.esl.accesspoint.AccessPointRuntimeConfiguration;
import at.draverel.esl.accesspoint.RequestQueue;
import at.draverel.esl.accesspoint.mode.AccessPointMode;
import at.draverel.esl.accesspoint.serial.SerialConfigurationManager;
import at.draverel.esl.accesspoint.tcp.InfoPacketHolder;
import at.draverel.esl.admin.AdministrationStaticFileWebserviceRequestHandler;
import at.draverel.esl.admin.BackendWebserviceRequestHandler;
import at.draverel.esl.admin.platform.AccessPointSystemAttributes;
import at.draverel.esl.admin.platform.config.control.AccessPointBackendControl;
import at.draverel.esl.admin.platform.config.manager.AccessPointConfigurationManager;
import at.draverel.esl.core.accesspoint.AccessPointType;
import at.draverel.esl.core.accesspoint.AccessPointTypeMapping;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.authentication.Authenticator;
import at.draverel.toolkit.authentication.HashAuthenticator;
import at.draverel.toolkit.authentication.Role;
import at.draverel.toolkit.http.Authentication;
import at.draverel.toolkit.http.BasicAuthentication;
import at.draverel.toolkit.http.BasicHttpRequestHandler;
import at.draverel.toolkit.http.BasicHttpServer;
import at.draverel.toolkit.http.NoAuthentication;
import at.draverel.toolkit.http.StaticFileHttpRequestHandler;
import at.draverel.toolkit.http.StaticFileHttpResource;
import at.draverel.toolkit.http.WebserviceRequestHandler;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.ExceptionXMLSerializer;

public class AccessPointHttpServer extends BasicHttpServer {

    static ESLLogger logger = ESLLogger.getLogger( AccessPointHttpServer.class );

    private static final String XSL = "/xsl/accesspoint.xsl";
    private static final String THIN_SERVER_XSL = "/xsl/thin-server-accesspoint.xsl";
    private static final String THIN_XSL = "/xsl/thin-accesspoint.xsl";

    private static final String DEFAULT_ADMINISTRATION_XSL = "/xsl/ap-administration.xsl";
    private static final String THIN_AP_ADMINISTRATION_XSL = "/xsl/thinap-administration.xsl";

    private static final String THIN_AP_INDEX = "thin-ap-index.xml";
    private static final String THIN_SERVER_AP_INDEX = "thin-server-ap-index.xml";
    private static final String DEFAULT_INDEX = "ap-index.xml";

    /**
     * One serializer instance is shared by every wrapped handler created through register.
     */
    private final ExceptionXMLSerializer exceptionXMLSerializer = new ExceptionXMLSerializer();

    /**
     * Guards the administration, serial and static admin file routes; it is always basic
     * authentication, whatever the protection level.
     */
    private final Authentication configAuthentication;
    /**
     * Guards the status, service, utilization, metrics and static file routes; its kind depends on
     * isProtectionLevelHigh.
     */
    private final Authentication serviceAuthentication;

    public AccessPointHttpServer( AccessPoint accessPoint,
                                  AccessPointMode apMode,
                                  AccessPointCommonDataListener accessPointDataListener,
                                  RequestQueue requestQueue,
                                  AccessPointBackendControl backendControl,
                                  AccessPointConfigurationManager configurationManager,
                                  AccessPointSystemAttributes systemAttributes,
                                  AccessPointRuntimeConfiguration runtimeConfiguration,
                                  SerialConfigurationManager serialConfigurationManager )
                                  throws InitializationException {
        // Delegates with no info packet holder and low protection, so service routes run without
        // authentication and the operation metrics handler always sees a null holder.
        this( accessPoint, apMode, accessPointDataListener, requestQueue, backendControl, configurationManager, systemAttributes,
              runtimeConfiguration, serialConfigurationManager, null, false );
    }

    public AccessPointHttpServer( AccessPoint accessPoint,
                                  AccessPointMode apMode,
                                  AccessPointCommonDataListener accessPointDataListener,
                                  RequestQueue requestQueue,
                                  AccessPointBackendControl backendControl,
                                  AccessPointConfigurationManager configurationManager,
                                  AccessPointSystemAttributes systemAttributes,
                                  AccessPointRuntimeConfiguration runtimeConfiguration,
                                  SerialConfigurationManager serialConfigurationManager,
                                  InfoPacketHolder infoPacketHodler,
                                  boolean isProtectionLevelHigh )
                                  throws InitializationException {
        // A single authenticator backs both schemes; it wraps AccessPointPasswordProvider, which
        // returns a password only for the user admin, and is built with Role.ADMIN.
        Authenticator authenticator =
                new HashAuthenticator( new AccessPointPasswordProvider( systemAttributes ), Role.ADMIN );
        configAuthentication = new BasicAuthentication( authenticator, "welrilix Access Point" );
        // At high protection, service routes ask for the same realm and credentials as
        // configuration routes; otherwise service requests pass without credentials under
        // Role.USER.
        if( isProtectionLevelHigh ) {
            serviceAuthentication = new BasicAuthentication( authenticator, "welrilix Access Point" );
        } else {
            serviceAuthentication = new NoAuthentication( Role.USER );
        }
        // Must run after both authentication fields are set, because every register call below
        // reads them.
        initializeRequestHandlers( accessPoint, apMode, accessPointDataListener, requestQueue, backendControl,
                                   configurationManager, systemAttributes, runtimeConfiguration, serialConfigurationManager,
                                   infoPacketHodler );
    }

    private void initializeRequestHandlers( AccessPoint accessPoint,
                                            AccessPointMode apMode,
                                            AccessPointCommonDataListener accessPointDataListener,
                                            RequestQueue requestQueue,
                                            AccessPointBackendControl backendControl,
                                            AccessPointConfigurationManager configurationManager,
                                            AccessPointSystemAttributes systemAttributes,
                                            AccessPointRuntimeConfiguration runtimeConfiguration,
                                            SerialConfigurationManager serialConfigurationManager,
                                            InfoPacketHolder infoPacketHolder )
                                            throws InitializationException {

        // The type comes from the system ID, the mode from apMode; together they decide which
        // handlers exist and which stylesheets and index file they use.
        AccessPointType apType = AccessPointTypeMapping.getType( systemAttributes.getId() );
        AccessPointStyleSheets styleSheets = getStyleSheets( accessPoint, apType, apMode );

        // Off server, operation metrics are always served, and the access point webservice and
        // utilization handlers are added only when thin AP is disabled. On server there is no
        // metrics handler, but the webservice and utilization handlers are always added.
        if( !apMode.isOnServer() ) {
            register(
                    new AccessPointOperationMetricsRequestHandler( infoPacketHolder ),
                    styleSheets.getXsl(),
                    serviceAuthentication );
            if( !apMode.thinApEnabled() ) {
                // The listener is cast to AccessPointDataListener, so in this branch a listener of
                // any other AccessPointCommonDataListener kind makes construction throw
                // ClassCastException.
                register( new AccessPointWebserviceRequestHandler(
                        accessPoint, (AccessPointDataListener) accessPointDataListener, requestQueue, styleSheets.getXsl() ),
                          styleSheets.getXsl(), serviceAuthentication );
                register( new AccessPointUtilizationRequestHandler( accessPoint ), styleSheets.getXsl(), serviceAuthentication );
            }
        } else {
            register( new AccessPointWebserviceRequestHandler(
                    accessPoint, (AccessPointDataListener) accessPointDataListener, requestQueue, styleSheets.getXsl() ),
                      styleSheets.getXsl(), serviceAuthentication );
            register( new AccessPointUtilizationRequestHandler( accessPoint ), styleSheets.getXsl(), serviceAuthentication );
        }
        // The status handler and the static administration file handler are registered for every
        // mode and type; the latter uses the admin stylesheet and configuration authentication.
        register( new AccessPointStatusWSRequestHandler( accessPointDataListener ), styleSheets.getXsl(), serviceAuthentication );
        register( new AdministrationStaticFileWebserviceRequestHandler( systemAttributes ),
                  styleSheets.getAdminXsl(), configAuthentication );
        // Backend and administration routes exist only for WELRILIX and USB_AP types. All other
        // types get neither.
        if( apType == AccessPointType.WELRILIX || apType == AccessPointType.USB_AP ) {
            // The backend route is a service route, while the administration route below uses the
            // admin stylesheet and configuration authentication.
            register( new BackendWebserviceRequestHandler( backendControl ), styleSheets.getXsl(), serviceAuthentication );
            register(
                    new AccessPointAdministrationWebserviceRequestHandler(
                            backendControl, configurationManager, systemAttributes, runtimeConfiguration ),
                    styleSheets.getAdminXsl(),
                    configAuthentication );
        }
        // The serial route exists only when a serial configuration manager was passed in; a null
        // manager leaves it out without error.
        if( serialConfigurationManager != null ) {
            register(
                    new AccessPointSerialRequestHandler( serialConfigurationManager ),
                    styleSheets.getAdminXsl(),
                    configAuthentication );
        }
        // Static files come from /webroot with the index file chosen by getStyleSheets; for
        // example a WELRILIX unit off server with thin AP enabled serves thin-ap-index.xml.
        register( new StaticFileHttpRequestHandler(
                "/webroot", new StaticFileHttpResource( styleSheets.getIndexFile(), "/webroot" ) ),
                  styleSheets.getXsl(), serviceAuthentication );
    }

    /**
     * The page stylesheet depends only on the mode, while the admin stylesheet and index file
     * depend on the type. Every type other than WELRILIX gets the thin-AP admin stylesheet and the
     * thin-server index, so the USB_AP and default branches give the same result.
     */
    private AccessPointStyleSheets getStyleSheets( AccessPoint accessPoint, AccessPointType apType, AccessPointMode apMode ) {
        String xsl = null;
        String adminXsl = null;
        String indexFile = null;
        // Example: off server with thin AP disabled gives /xsl/accesspoint.xsl, and on server
        // always gives the thin-server stylesheet whatever thinApEnabled returns.
        if( apMode.isOnServer() ) {
            xsl = THIN_SERVER_XSL;
        } else {
            if( apMode.thinApEnabled() ) {
                xsl = THIN_XSL;
            } else {
                xsl = XSL;
            }
        }
        if( apType == AccessPointType.WELRILIX ) {
            // Even WELRILIX uses the thin-AP admin stylesheet when running on server.
            adminXsl = apMode.isOnServer() ? THIN_AP_ADMINISTRATION_XSL : DEFAULT_ADMINISTRATION_XSL;
            // The WELRILIX index follows the same order of checks as the page stylesheet: on
            // server first, then thin AP, otherwise ap-index.xml.
            indexFile = apMode.isOnServer() ? THIN_SERVER_AP_INDEX : (apMode.thinApEnabled() ? THIN_AP_INDEX : DEFAULT_INDEX);
        } else if( apType == AccessPointType.USB_AP ) {
            adminXsl = THIN_AP_ADMINISTRATION_XSL;
            indexFile = THIN_SERVER_AP_INDEX;
        } else {
            adminXsl = THIN_AP_ADMINISTRATION_XSL;
            indexFile = THIN_SERVER_AP_INDEX;
        }
        return new AccessPointStyleSheets( xsl, adminXsl, indexFile );
    }

    /**
     * Wraps a webservice handler with its stylesheet, its authentication and the shared exception
     * serializer before passing it to the base server; an InitializationException from the base
     * server propagates to the caller.
     */
    public void register( WebserviceRequestHandler handler, String styleSheet, Authentication authentication )
            throws InitializationException {
        super.register( new BasicHttpRequestHandler( handler, styleSheet, authentication, exceptionXMLSerializer ) );
    }
}
