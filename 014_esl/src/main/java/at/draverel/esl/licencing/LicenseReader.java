/*
 * Contract for licence handling: it exposes a system serial and a default FeatureMode, checks
 * licence serials and turns one into LicenceContent.
 */
package at.draverel.esl.licencing;

import at.draverel.esl.type.LicenceContent;
import at.draverel.toolkit.xml.SerializeException;

public interface LicenseReader {

    public String getSystemSerial();

    public FeatureMode getDefaultFeatureMode();

    public boolean isValidLicense(String licenseSerial);

    public LicenceContent processLicense(String licenseSerial) throws SerializeException;

    public void reset();

}
