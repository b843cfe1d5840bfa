/*
 * Turns each CSV row into a key/value Configuration record.
 */
package at.draverel.esl.csvimport;

import at.draverel.esl.persistence.record.Configuration;
import at.draverel.toolkit.xml.SerializeException;

import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

public class ConfigurationCsvImport extends CsvImport<Configuration> {
    @Override
    protected List<Configuration> importRecords(List<String[]> records) throws SerializeException {
        List<Configuration> configurationRecords = new ArrayList<>(records.size());

        for (String[] record : records) {
            Configuration configuration = new Configuration();
            configuration.setKey(record[0]);

            // The value is every column after the first joined with ";". For example, the row [k,
            // a, b] gives key k and value "a;b", and a row with only a key gives an empty value.
            configuration.setValue(Joiner.on(";").join(ArrayUtils.subarray(record, 1,
                    record.length)));

            configurationRecords.add(configuration);
        }

        return configurationRecords;
    }
}
