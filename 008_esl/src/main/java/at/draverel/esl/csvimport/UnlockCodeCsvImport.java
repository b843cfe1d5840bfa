/*
 * Reads unlock codes from CSV rows in one of two forms: a Base58 unlock code in the first column,
 * or a label id and a hex-encoded PUK in two columns.
 */
package at.draverel.esl.csvimport;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.security.Puk;
import at.draverel.esl.core.security.UnlockCode;
import at.draverel.toolkit.xml.SerializeException;

import java.util.ArrayList;
import java.util.List;

public class UnlockCodeCsvImport extends CsvImport<UnlockCode> {

    @Override
    protected List<UnlockCode> importRecords(List<String[]> records) throws SerializeException {
        List<UnlockCode> unlockCodes = new ArrayList<>(records.size());

        for (String[] record : records) {
            UnlockCode unlockCode;
            // Exactly two cells means a label id and a hex PUK. Any other count, including three
            // or more, treats only the first cell as a full Base58 code and ignores the rest.
            if (record.length == 2) {
                LabelId labelId = LabelId.fromString(record[0]);
                Puk puk = Puk.fromHexString(record[1]);
                unlockCode = parseCode(labelId, puk);
            } else {
                String code = record[0];
                unlockCode = parseCode(code);
            }
            unlockCodes.add(unlockCode);
        }

        return unlockCodes;
    }

    /**
     * Built directly, without the length, checksum, padding and label checks that fromBase58
     * applies.
     */
    private UnlockCode parseCode(LabelId labelId, Puk puk) {
        return new UnlockCode(labelId, puk);
    }

    private UnlockCode parseCode(String code) throws SerializeException {
        return UnlockCode.fromBase58(code);
    }

}
