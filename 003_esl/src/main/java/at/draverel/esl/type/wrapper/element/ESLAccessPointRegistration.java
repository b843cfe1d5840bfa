/*
 * Pairs an access point id with its service address and optional configuration for XML transport.
 * Records come in through fromAccessPointConfiguration, either one at a time or, via ESLWrapper,
 * as a paged result built from a query result. toAccessPointRegistration builds the core
 * AccessPointRegistration back from the bound fields and hands the nested settings to
 * ESLAccessPointConfiguration.
 */
package at.draverel.esl.type.wrapper.element;

import at.draverel.esl.core.AccessPointRegistration;
import at.draverel.esl.core.ServiceAddress;
import at.draverel.esl.persistence.query.QueryResult;
import at.draverel.esl.persistence.record.AccessPointConfiguration;
import at.draverel.esl.type.wrapper.ESLWrapper;
import at.draverel.esl.type.wrapper.MappingException;
import at.draverel.esl.type.wrapper.list.ESLAccessPointRegistrationPagedResult;

import java.net.MalformedURLException;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "AccessPointRegistration")
@XmlRootElement(name = "AccessPointRegistration")
public class ESLAccessPointRegistration {

    public static ESLAccessPointRegistrationPagedResult wrap(QueryResult<AccessPointConfiguration> queryResult) throws MappingException {
        return ESLWrapper.wrapPaged(queryResult, AccessPointConfiguration.class, ESLAccessPointRegistration.class, ESLAccessPointRegistrationPagedResult.class);
    }

    public static ESLAccessPointRegistration fromAccessPointConfiguration(AccessPointConfiguration accessPointConfiguration) {
        ESLAccessPointRegistration wrapper = new ESLAccessPointRegistration();
        wrapper.AccessPointId = accessPointConfiguration.getAccessPointId();
        // The service address travels as its string form, so toAccessPointRegistration has to
        // parse it again.
        wrapper.ServiceAddress_2 = accessPointConfiguration.getServiceAddress() != null ? accessPointConfiguration.getServiceAddress().toString() : null;
        // Null when the record is not auto-configured, as ESLAccessPointConfiguration decides.
        wrapper.AccessPointConfiguration = ESLAccessPointConfiguration.fromAccessPointConfiguration(accessPointConfiguration);
        return wrapper;
    }

    public static ESLAccessPointRegistration newExample() {
        ESLAccessPointRegistration example = new ESLAccessPointRegistration();
        example.AccessPointId = 10078;
        example.ServiceAddress_2 = "http://192.168.1.200:8080/";
        example.AccessPointConfiguration = ESLAccessPointConfiguration.newExample();
        return example;
    }

    public int AccessPointId;
    public String ServiceAddress_2;

    @XmlElement(name = "AccessPointConfiguration")
    public ESLAccessPointConfiguration AccessPointConfiguration;

    public AccessPointRegistration toAccessPointRegistration() throws MalformedURLException {
        // Parsing can fail with MalformedURLException, which reaches the caller unchanged.
        ServiceAddress serviceAddress = ServiceAddress.fromString(ServiceAddress_2);
        // A missing configuration element becomes a default-constructed Configuration, so the
        // registration is never given null.
        AccessPointRegistration.Configuration configuration = AccessPointConfiguration != null ? AccessPointConfiguration.toAccessPointRegistrationConfiguration() : new AccessPointRegistration.Configuration();
        return new AccessPointRegistration(AccessPointId, serviceAddress, configuration);
    }

}
