/*
 * Wraps one page of access point registrations as the XML type AccessPointRegistrationPagedResult,
 * with the paging fields inherited from ESLPagedResult and the entries written as
 * AccessPointRegistration elements.
 */
package at.draverel.esl.type.wrapper.list;

import at.draverel.esl.type.wrapper.element.ESLAccessPointRegistration;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "AccessPointRegistrationPagedResult")
@XmlRootElement(name = "AccessPointRegistrationPagedResult")
public class ESLAccessPointRegistrationPagedResult extends ESLPagedResult {

    @XmlElement(name = "AccessPointRegistration", required = true)
    public List<ESLAccessPointRegistration> List;

    /**
     * Passes this subclass and a single sample registration to the shared example builder in
     * ESLPagedResult.
     */
    public static ESLAccessPointRegistrationPagedResult newExample() {
        return ESLPagedResult.newExample(ESLAccessPointRegistrationPagedResult.class, ESLAccessPointRegistration.newExample());
    }
}
