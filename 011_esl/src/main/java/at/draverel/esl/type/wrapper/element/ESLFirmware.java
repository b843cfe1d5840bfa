/*
 * Exposes a firmware record as a serializable element that carries only its name. wrap maps a
 * paged FirmwareRecord query result through ESLWrapper.wrapPaged, and fromFirmwareRecord builds
 * each element by copying the name.
 */
package at.draverel.esl.type.wrapper.element;

import at.draverel.esl.persistence.query.QueryResult;
import at.draverel.esl.persistence.record.FirmwareRecord;
import at.draverel.esl.type.wrapper.ESLWrapper;
import at.draverel.esl.type.wrapper.MappingException;
import at.draverel.esl.type.wrapper.list.ESLFirmwarePagedResult;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "Firmware")
@XmlRootElement(name = "Firmware")
public class ESLFirmware {

    /**
     * Written as an XML attribute of the Firmware element rather than as a child element.
     */
    @XmlAttribute
    public String name;

    public static ESLFirmwarePagedResult wrap(QueryResult<FirmwareRecord> result)
            throws MappingException {
        return ESLWrapper.wrapPaged(result, FirmwareRecord.class, ESLFirmware.class, ESLFirmwarePagedResult.class);
    }

    public static ESLFirmware fromFirmwareRecord(FirmwareRecord firmwareRecord) {
        ESLFirmware e = new ESLFirmware();
        e.name = firmwareRecord.getName();
        return e;
    }

    public static ESLFirmware newExample() {
        ESLFirmware firmware = new ESLFirmware();
        firmware.name = "firmware.xml";
        return firmware;
    }
}
