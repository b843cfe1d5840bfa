/*
 * Carries an unpaged list of licenses as the XML type LicenseList, with each entry written as a
 * License element.
 */
package at.draverel.esl.type.wrapper.list;

import at.draverel.esl.type.wrapper.element.ESLLicense;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "LicenseList")
@XmlRootElement(name = "LicenseList")
public class ESLLicenseList {

    @XmlElement(name = "License", required = true)
    public List<ESLLicense> List;

    public static ESLLicenseList newExample() {
        final ESLLicenseList list = new ESLLicenseList();
        // The example holds a single sample license from ESLLicense.newExample.
        list.List = new ArrayList<ESLLicense>();
        list.List.add(ESLLicense.newExample());
        return list;
    }

}
