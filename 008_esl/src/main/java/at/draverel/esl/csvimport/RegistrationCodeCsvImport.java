/*
 * Reads one registration code per CSV row from the first column, accepting either a full Base58
 * registration code or a bare label id.
 */
package at.draverel.esl.csvimport;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.security.RegistrationCode;
import at.draverel.toolkit.xml.SerializeException;

import java.util.ArrayList;
import java.util.List;

public class RegistrationCodeCsvImport extends CsvImport<RegistrationCode> {

    @Override
    protected List<RegistrationCode> importRecords(List<String[]> records) throws SerializeException {
        List<RegistrationCode> registrationCodes = new ArrayList<>(records.size());

        for (String[] record : records) {
            String code = record[0];
            RegistrationCode registrationCode = parseCode(code);
            registrationCodes.add(registrationCode);
        }

        return registrationCodes;
    }

    private RegistrationCode parseCode(String code) throws SerializeException {
        // a plain label id instead of a registration code
        if (code.length() == 8) {
            LabelId labelId = LabelId.fromString(code);
            return new RegistrationCode(labelId, null, false);
        }

        return RegistrationCode.fromBase58(code);
    }

}
