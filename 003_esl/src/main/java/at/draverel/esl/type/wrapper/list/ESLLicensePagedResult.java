/*
 * Wraps one page of licenses as the XML type LicensePagedResult, with the paging fields inherited
 * from ESLPagedResult.
 */
package at.draverel.esl.type.wrapper.list;

import at.draverel.esl.type.wrapper.element.ESLLicense;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "LicensePagedResult")
@XmlRootElement(name = "LicensePagedResult")
public class ESLLicensePagedResult extends ESLPagedResult {

    @XmlElement(name = "License", required = true)
    public List<ESLLicense> List;

    /**
     * Delegates to the shared example builder with this subclass and one sample license.
     */
    public static ESLLicensePagedResult newExample() {
        return ESLPagedResult.newExample(ESLLicensePagedResult.class, ESLLicense.newExample());
    }
}
