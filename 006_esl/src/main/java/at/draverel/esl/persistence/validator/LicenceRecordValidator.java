/*
 * Rejects a licence record that the licence manager does not accept, by throwing a
 * SerializeException.
 */
package at.draverel.esl.persistence.validator;

import at.draverel.esl.licensing.LicenseManager;
import at.draverel.esl.persistence.record.LicenceRecord;
import at.draverel.toolkit.xml.SerializeException;

public class LicenceRecordValidator implements RecordValidator<LicenceRecord> {

    private final LicenseManager licenseManager;

    public LicenceRecordValidator(LicenseManager liceseManager) {
        this.licenseManager = liceseManager;
    }

    @Override
    public void validate(LicenceRecord record) throws Exception {
        if (!licenseManager.isValidLicense(record)) {
            throw new SerializeException("License key is invalid");
        }
    }

}
