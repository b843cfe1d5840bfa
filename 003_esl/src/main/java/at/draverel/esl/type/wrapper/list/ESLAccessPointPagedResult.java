/*
 * Wraps one page of access points as the XML type AccessPointPagedResult, with each entry written
 * as an AccessPoint element and the paging fields inherited from ESLPagedResult.
 */
package at.draverel.esl.type.wrapper.list;

import at.draverel.esl.type.wrapper.element.ESLAccessPoint;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "AccessPointPagedResult")
@XmlRootElement(name = "AccessPointPagedResult")
public class ESLAccessPointPagedResult extends ESLPagedResult {

    @XmlElement(name = "AccessPoint", required = true)
    public List<ESLAccessPoint> List;

    /**
     * Hands this subclass and one sample access point to the shared example builder in
     * ESLPagedResult.
     */
    public static ESLAccessPointPagedResult newExample() {
        return ESLPagedResult.newExample(ESLAccessPointPagedResult.class, ESLAccessPoint.newExample());
    }
}
