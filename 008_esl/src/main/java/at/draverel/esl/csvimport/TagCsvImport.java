/*
 * Creates one Tag per CSV row from the text of the first column; further columns are ignored, and
 * a row with no cells fails in the base class as an invalid file format.
 */
package at.draverel.esl.csvimport;

import at.draverel.esl.type.Tag;
import at.draverel.toolkit.xml.SerializeException;

import java.util.ArrayList;
import java.util.List;

public class TagCsvImport extends CsvImport<Tag> {

    @Override
    protected List<Tag> importRecords(List<String[]> records) throws SerializeException {
        List<Tag> tags = new ArrayList<>(records.size());

        for (String[] record : records) {
            String tagName = record[0];
            Tag tag = new Tag(tagName);
            tags.add(tag);
        }

        return tags;
    }

}
