/*
 * Turns each CSV row into a Matching that links a label id (first column) to an article number
 * (second column) and a template (third column). The label id and article number are parsed from
 * text by their fromString methods. Rows with fewer than three cells are reported by the base
 * class as an invalid file format.
 */
package at.draverel.esl.csvimport;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.type.ArticleNumber;
import at.draverel.esl.type.Matching;
import at.draverel.toolkit.xml.SerializeException;

import java.util.ArrayList;
import java.util.List;

public class MatchingCsvImport extends CsvImport<Matching> {

    @Override
    protected List<Matching> importRecords(List<String[]> records) throws SerializeException {
        List<Matching> matchings = new ArrayList<>();

        for (String[] record : records) {

            String labelIdString = record[0];
            String articleNumberString = record[1];
            String template = record[2];

            LabelId labelId = LabelId.fromString(labelIdString);
            ArticleNumber articleNumber = ArticleNumber.fromString(articleNumberString);

            Matching matching = new Matching(labelId, articleNumber, template);
            matchings.add(matching);

        }

        return matchings;
    }

}
