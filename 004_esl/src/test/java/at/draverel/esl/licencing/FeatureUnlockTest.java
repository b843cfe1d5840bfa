package at.draverel.esl.licencing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import at.draverel.esl.type.LicenceContent;
import at.draverel.esl.type.LicencedFeature;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

import org.junit.Test;

/**
 * A licence locked to another installation must unlock nothing here.
 */
public class FeatureUnlockTest {

    @Test
    public void licenceLockedToAnotherSystemIsIgnored() throws Exception {
        FeatureUnlock featureUnlock = new FeatureUnlock(new LicenseReader() {
            public Map<String, String> getAdditionalServiceStatusEntries() {
                return Collections.emptyMap();
            }
            public String getDefaultSystemSerial() {
                return "THIS-SYSTEM";
            }
            public Iterable<String> getAllSystemSerials() {
                return Arrays.asList("THIS-SYSTEM", "OTHER-SYSTEM");
            }
            public boolean isValidLicense(String licenseKey) {
                return false;
            }
            public void reset() {
            }
            public LicenceContent processLicense(String licenseKey) {
                return new LicenceContent(new HashSet<LicencedFeature>(Arrays.asList(
                        new LicencedFeature("mode", "DEMO"), new LicencedFeature("installation-lock", "OTHER-SYSTEM"))));
            }
        });

        featureUnlock.processLicense("locked elsewhere");

        assertEquals(FeatureMode.NONE, featureUnlock.getMode());
        assertFalse(featureUnlock.isLicensed());
        assertEquals("THIS-SYSTEM", featureUnlock.getDefaultSystemSerial());
    }
}
