/*
 * Carries a plain, unpaged list of access point registrations as the XML type
 * AccessPointRegistrationList, with each entry serialized as an AccessPointRegistration element.
 */
package at.draverel.esl.type.wrapper.list;

import at.draverel.esl.type.wrapper.element.ESLAccessPointRegistration;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "AccessPointRegistrationList")
@XmlRootElement(name = "AccessPointRegistrationList")
public class ESLAccessPointRegistrationList {

    @XmlElement(name = "AccessPointRegistration", required = true)
    public List<ESLAccessPointRegistration> List;

    public static ESLAccessPointRegistrationList newExample() {
        final ESLAccessPointRegistrationList list = new ESLAccessPointRegistrationList();
        // A fresh list holding a single sample registration, so the example shows the element
        // shape once.
        list.List = new ArrayList<ESLAccessPointRegistration>();
        list.List.add(ESLAccessPointRegistration.newExample());
        return list;
    }
}
