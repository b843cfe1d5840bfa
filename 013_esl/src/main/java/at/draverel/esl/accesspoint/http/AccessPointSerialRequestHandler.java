/*
 * Exposes the serial configuration under /service/serial. A GET returns the current settings as
 * form XML, a POST parses, validates and applies a submitted form, and a GET of result.png returns
 * the WiSpy result image when WiSpy is enabled. The form parser converts in both directions
 * between the manager's serial configuration and a ConfigurationForm, while the validator decides
 * whether a posted form may be applied. The POST and image routes carry @Restrict; the form GET
 * does not.
 */
package at.draverel.esl.accesspoint.http;

import at.draverel.esl.accesspoint.serial.SerialConfigurationManager;
import at.draverel.esl.admin.ConfigurationForm;
import at.draverel.esl.admin.ConfigurationValidator;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.http.HttpRequestMethod;
import at.draverel.toolkit.http.Restrict;
import at.draverel.toolkit.http.Route;
import at.draverel.toolkit.http.WebserviceRequest;
import at.draverel.toolkit.http.WebserviceRequestHandler;
import at.draverel.toolkit.http.WebserviceResponse;

import java.awt.image.BufferedImage;

import org.apache.http.HttpEntity;
import org.w3c.dom.Document;

@Route( route = "/service/serial" )
public class AccessPointSerialRequestHandler implements WebserviceRequestHandler {

    private final SerialConfigurationManager serialConfigurationManager;

    private final SerialConfigurationHtmlFormParser formParser;
    private final ConfigurationValidator validator;

    public AccessPointSerialRequestHandler( SerialConfigurationManager serialConfigurationManager ) throws InitializationException {
        this.serialConfigurationManager = serialConfigurationManager;
        formParser = new SerialConfigurationHtmlFormParser();
        validator = new ConfigurationValidator();
    }

    @Route( method = HttpRequestMethod.GET, route = "serialConfiguration.xml" )
    public void getSerialConfiguration( WebserviceRequest request, WebserviceResponse response ) throws Exception {
        // Starts from an empty form named serial-form and fills it from the stored configuration
        // before turning it into XML.
        ConfigurationForm serialForm = new ConfigurationForm( "serial-form" );
        serialForm =
                formParser.updateValues( serialForm, serialConfigurationManager.getSerialConfiguration() );
        Document document = formParser.toXML( serialForm.toXML() );
        response.respondDocument( document, request.isGzipEncodingAccepted() );
    }

    /**
     * Only a full success sends a plain message. When validation fails, or the manager returns
     * false for the converted configuration, the submitted form is sent back as XML so it can be
     * shown again.
     */
    @Restrict
    @Route( method = HttpRequestMethod.POST, route = "serialConfiguration.html" )
    public void setSerialConfiguration( WebserviceRequest request, WebserviceResponse response ) throws Exception {
        HttpEntity body = request.getBody();
        ConfigurationForm serialForm = formParser.parseSerialConfigurationForm( body );
        if( validator.validate( serialForm ) ) {
            if( serialConfigurationManager.setSerialConfiguration( formParser.toSerialConfiguration( serialForm ) ) ) {
                response.respondMessage( "Serial settings updated." );
            } else {
                Document document = formParser.toXML( serialForm.toXML() );
                response.respondDocument( document, request.isGzipEncodingAccepted() );
            }
        } else {
            Document document = formParser.toXML( serialForm.toXML() );
            response.respondDocument( document, request.isGzipEncodingAccepted() );
        }
    }

    @Restrict
    @Route( method = HttpRequestMethod.GET, route = "result.png" )
    public void getWiSpyResult( WebserviceRequest request, WebserviceResponse response ) throws Exception {
        // The WiSpy flag is read from the current configuration on each request, so a
        // configuration set by the POST route applies to the next image request.
        if( serialConfigurationManager.getSerialConfiguration().isWiSpyEnabled() ) {
            BufferedImage resultImage = serialConfigurationManager.getImage();
            if( resultImage != null ) {
                response.respondImage( resultImage );
            } else {
                // A null image gives status 500, while a disabled WiSpy gives a plain message
                // without an explicit status.
                response.respondMessage( "Unable to receive result image", 500 );
            }
        } else {
            response.respondMessage( "WiSpy is not enabled" );
        }
    }

    @Override
    public String getRouteFromPattern( String route ) {
        return route;
    }

}
