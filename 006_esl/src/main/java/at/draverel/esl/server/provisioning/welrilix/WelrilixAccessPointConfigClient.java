/*
 * Sends access point configuration as XML to an access point's HTTP service. The constructor
 * builds one HttpServiceClient from the given service address, with trust and key managers taken
 * from the global SSL settings, and adds credentials when the address has them. sendConfiguration
 * and sendOperationMode each serialize their input, post it to a fixed path and discard the
 * response. shutdown closes that shared client.
 */
package at.draverel.esl.server.provisioning.welrilix;

import at.draverel.esl.admin.AccessPointConfigurationXMLSerializer;
import at.draverel.esl.admin.platform.config.accesspoint.AccessPointConfiguration;
import at.draverel.esl.certificate.ESLKeyManagerFactory;
import at.draverel.esl.certificate.ESLTrustManager;
import at.draverel.esl.configuration.Config;
import at.draverel.esl.core.ServiceAddress;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.Shutdownable;
import at.draverel.toolkit.http.HttpServiceClient;
import at.draverel.toolkit.http.HttpServiceClientConfiguration;
import at.draverel.toolkit.http.IgnoreResponseHandler;
import at.draverel.toolkit.http.WebserviceException;
import at.draverel.toolkit.http.XMLContentProducerFactory;
import at.draverel.toolkit.xml.SerializeException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.EntityTemplate;
import org.w3c.dom.Document;

public class WelrilixAccessPointConfigClient implements Shutdownable {

    private final HttpServiceClient httpServiceClient;
    private final AccessPointConfigurationXMLSerializer xmlAccessPointConfiguration;
    private final XMLContentProducerFactory contentProducerFactory;

    /**
     * An InitializationException from getHttpConfiguration propagates out of this constructor.
     */
    WelrilixAccessPointConfigClient(ServiceAddress serviceAddress) throws InitializationException {
        this.httpServiceClient = new HttpServiceClient(serviceAddress.getHost(), serviceAddress.getPort(),
                serviceAddress.useSSL(), serviceAddress.getPath(), getHttpConfiguration(), false);

        // Credentials are set only when the address carries them.
        if (serviceAddress.hasCredentials()) {
            httpServiceClient.setCredentials(serviceAddress.getUsername(), serviceAddress.getPassword());
        }

        this.xmlAccessPointConfiguration = new AccessPointConfigurationXMLSerializer();
        this.contentProducerFactory = XMLContentProducerFactory.newInstance();
    }

    /**
     * Serialization errors surface as SerializeException before any request is built.
     */
    void sendConfiguration(AccessPointConfiguration accessPointConfiguration) throws WebserviceException, SerializeException {
        Document document = xmlAccessPointConfiguration.toXML(accessPointConfiguration);
        HttpPost request = new HttpPost("/service/config/all.xml");
        request.setEntity(new EntityTemplate(contentProducerFactory.createContentProducer(document)));

        // The response body is ignored, so success is judged only by executeRequest not throwing.
        httpServiceClient.executeRequest(request, new IgnoreResponseHandler());
    }

    /**
     * Posts only the operation mode fields. Address and port are passed as given, so callers may
     * send the empty address and port -1 used when no controller applies.
     */
    void sendOperationMode(boolean thinAPModeEnabled, boolean outboundModeEnabled, String apcAddress, int apcPort, boolean tlsEnabled) throws WebserviceException, SerializeException {
        Document document = xmlAccessPointConfiguration.toThinModeXML(thinAPModeEnabled, outboundModeEnabled, apcAddress, apcPort, tlsEnabled);
        HttpPost request = new HttpPost("/service/config/thinApMode.xml");
        request.setEntity(new EntityTemplate(contentProducerFactory.createContentProducer(document)));

        httpServiceClient.executeRequest(request, new IgnoreResponseHandler());
    }

    @Override
    public void shutdown() {
        // Closes the HTTP client that both send methods share.
        httpServiceClient.close();
    }

    private HttpServiceClientConfiguration getHttpConfiguration() throws InitializationException {
        // Strict verification, client certificates and hostname checking are read from Config each
        // time a client is constructed.
        return HttpServiceClientConfiguration.createConfiguration(null,
                new ESLTrustManager(Config.isSslStrictVerification(), Config.isSslClientCertificates()),
                new ESLKeyManagerFactory().getKeyManagers(),
                Config.isSslHostnameVerification());
    }

}
