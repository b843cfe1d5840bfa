/*
 * Decodes and validates licence keys for FeatureUnlock, which calls processLicense for label
 * ranges and features and compares installation locks against getDefaultSystemSerial.
 */
package at.draverel.esl.licencing;

import at.draverel.esl.type.LicenceContent;
import at.draverel.toolkit.xml.SerializeException;

import java.util.Map;

public interface LicenseReader {

    Map<String, String> getAdditionalServiceStatusEntries();

    String getDefaultSystemSerial();

    Iterable<String> getAllSystemSerials();

    boolean isValidLicense(String licenseKey);

    void reset();

    LicenceContent processLicense(String licenseKey) throws SerializeException;
}
