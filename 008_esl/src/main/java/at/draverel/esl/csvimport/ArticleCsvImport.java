/*
 * Converts CSV rows into Article objects. The first column is the article number, the second a
 * comma-separated list of GTINs, and each further column a key=value field.
 */
package at.draverel.esl.csvimport;

import at.draverel.esl.type.Article;
import at.draverel.esl.type.ArticleNumber;
import at.draverel.esl.type.Gtin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class ArticleCsvImport extends CsvImport<Article> {

    @Override
    protected List<Article> importRecords(List<String[]> records) {
        List<Article> articles = new ArrayList<>(records.size());

        for (String[] record : records) {

            ArticleNumber articleNumber = ArticleNumber.fromString(record[0]);

            // A set, so a GTIN repeated in one row is kept once.
            Set<Gtin> gtins = new HashSet<>();
            Map<String, String> fields = new HashMap<>();

            for (String gtinString : StringUtils.split(record[1], ",")) {
                gtins.add(Gtin.fromString(gtinString));
            }
            for (int index = 2; index < record.length; index++) {
                // The split stops at the first "=", so "note=a=b" gives key note and value "a=b".
                // A cell without "=" becomes a key with an empty value, and an empty cell yields
                // no parts and is skipped. A repeated key overwrites the earlier value.
                String[] parts = StringUtils.split(record[index], "=", 2);
                if (parts.length == 1) {
                    fields.put(parts[0], "");
                } else if (parts.length == 2) {
                    fields.put(parts[0], parts[1]);
                }
            }

            Article article = new Article(articleNumber, gtins, fields);
            articles.add(article);

        }
        return articles;
    }

}
