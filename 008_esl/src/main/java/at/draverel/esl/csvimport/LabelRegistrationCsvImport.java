package at.draverel.esl.csvimport;

import at.draverel.esl.core.LabelRegistration;
import at.draverel.esl.core.TagUtils;
import at.draverel.toolkit.xml.SerializeException;

import java.util.ArrayList;
import java.util.List;

public class LabelRegistrationCsvImport extends CsvImport<LabelRegistration> {

    @Override
    protected List<LabelRegistration> importRecords(List<String[]> records) throws SerializeException {
        List<LabelRegistration> labelRegistrations = new ArrayList<>(records.size());

        for (String[] record : records) {
            String code = record[0];
            // Tags are read from the second column when the record has one. Any further
            // columns are ignored; without a second column null is passed on.
            String tags = record.length >= 2 ? record[1] : null;

            LabelRegistration labelRegistration = parse(code, tags);
            labelRegistrations.add(labelRegistration);
        }

        return labelRegistrations;
    }

    private LabelRegistration parse(String code, String tags) throws SerializeException {
        // The code column may hold either a registration code or a plain label id.
        return LabelRegistration.fromRegistrationCodeOrLabelId(code, TagUtils.parse(tags));
    }

}
