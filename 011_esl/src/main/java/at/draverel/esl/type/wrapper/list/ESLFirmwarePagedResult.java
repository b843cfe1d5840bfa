/*
 * Paged result whose items are written as repeated Firmware elements. newExample builds a sample
 * through the shared ESLPagedResult helper, using one example firmware item.
 */
package at.draverel.esl.type.wrapper.list;

import at.draverel.esl.type.wrapper.element.ESLFirmware;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@SuppressWarnings("unused")
@XmlType(name = "FirmwarePagedResult")
@XmlRootElement(name = "FirmwarePagedResult")
public class ESLFirmwarePagedResult extends ESLPagedResult {

    @XmlElement(name = "Firmware", required = true)
    public List<ESLFirmware> List;

    public static ESLFirmwarePagedResult newExample() {
        return ESLPagedResult.newExample(ESLFirmwarePagedResult.class, ESLFirmware.newExample());
    }

}
