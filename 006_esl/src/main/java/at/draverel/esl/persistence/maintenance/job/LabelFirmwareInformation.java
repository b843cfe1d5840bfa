/*
 * Holds a label's firmware details plus two optional raw integers and derives display values from
 * them. A null raw value yields 0 from the derived getters and false from the has* checks.
 */
package at.draverel.esl.persistence.maintenance.job;

import at.draverel.esl.persistence.record.LabelInfo;
import at.draverel.toolkit.Version;

public class LabelFirmwareInformation {

    private final LabelInfo labelInfo;
    private final Integer extendedFirmwareInfo;
    private final Integer fwChecksum;

    public LabelFirmwareInformation(LabelInfo labelInfo, Integer extendedFirmwareInfo, Integer fwChecksum) {
        this.labelInfo = labelInfo;
        this.extendedFirmwareInfo = extendedFirmwareInfo;
        this.fwChecksum = fwChecksum;
    }

    public Version getFirmwareVersion() {
        return labelInfo.getFirmwareVersion();
    }

    public LabelInfo getLabelInfo() {
        return labelInfo;
    }

    public Integer getExtendedFirmwareInfo() {
        return extendedFirmwareInfo;
    }

    public int getSvnNumber() {
        // Keeps the low 16 bits: 0x00031234 gives 0x1234, i.e. 4660, shown as "SVN4660".
        return extendedFirmwareInfo != null ? extendedFirmwareInfo & 0xFFFF : 0;
    }

    public Integer getFwChecksum() {
        return fwChecksum;
    }

    public int getChecksum() {
        if (fwChecksum == null) {
            return 0;
        }
        // Swaps the two low bytes and drops higher bits: 0x1234 becomes 0x3412.
        int firmwareChecksum = (fwChecksum & 0xFF00) >> 8;
        firmwareChecksum = firmwareChecksum | ((fwChecksum & 0x00FF) << 8);
        return firmwareChecksum;
    }

    public String getSvnNumberString() {
        return String.format("SVN%d", getSvnNumber());
    }

    public String getChecksumString() {
        // Pads to four lower-case hex digits, e.g. 0x00ab.
        return String.format("0x%04x", getChecksum());
    }

    @Override
    public String toString() {
        return String.format("%s: VERSION=[%s], EXTENDED_FW=[%s], FW_CHECKSUM=[%s]",
                labelInfo.getLabelIdString(),
                getFirmwareVersion().toString(),
                getSvnNumberString(),
                getChecksumString());
    }

    public boolean hasSvnNumber() {
        return extendedFirmwareInfo != null;
    }

    public boolean hasFwChecksum() {
        return fwChecksum != null;
    }
}
