/*
 * Holds an article: its number, a set of GTINs and a map of named string fields. Both constructors
 * copy the collections they are given, and the getters return unmodifiable views, so callers
 * cannot change an article's contents. isEqual compares two articles part by part and logs the
 * first difference it finds.
 */
package at.draverel.esl.type;

import at.draverel.toolkit.log.ESLLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class Article {
    static ESLLogger logger = ESLLogger.getLogger(Article.class);

    private final ArticleNumber articleNumber;
    private final Set<Gtin> gtins;
    private final Map<String, String> fields;

    public Article(ArticleNumber articleNumber) {
        this(articleNumber, new HashSet<Gtin>(), new HashMap<String, String>());
    }

    public Article(ArticleNumber articleNumber, Set<Gtin> gtins, Map<String, String> fields) {
        this.articleNumber = articleNumber;
        // Copying here means later changes to the caller's set or map do not reach this article.
        this.gtins = new HashSet<Gtin>(gtins);
        this.fields = new HashMap<String, String>(fields);
    }

    public ArticleNumber getArticleNumber() {
        return articleNumber;
    }

    public Set<Gtin> getGtins() {
        return Collections.unmodifiableSet(gtins);
    }

    public Map<String, String> getValues() {
        return Collections.unmodifiableMap(fields);
    }

    /**
     * Returns null both for a missing key and for a key stored with a null value.
     */
    public String getValue(final String key) {
        return fields.get(key);
    }

    public int getFieldsCount() {
        return fields.size();
    }

    /**
     * The TreeMap orders entries by key. Example: fields {b=2, a=1} give ["a=1", "b=2"].
     */
    public List<String> getFieldsAsSortedStringList() {
        final List<String> fieldsList = new ArrayList<String>(fields.size());
        final SortedMap<String, String> fieldsSorted = new TreeMap<String, String>(fields);
        for (final Map.Entry<String, String> field : fieldsSorted.entrySet()) {
            fieldsList.add(String.format("%s=%s", field.getKey(), field.getValue()));
        }
        return fieldsList;
    }

    /**
     * The checks run from cheapest to most expensive: number, then the two sizes, then full
     * contents. Each failure logs its reason at info level and returns false at once. The article
     * number of this article must not be null, because equals is called on it.
     */
    public boolean isEqual(final Article other) {
        if (other == null) {
            logger.info("Article to compare is null");
            return false;
        }
        if (!articleNumber.equals(other.articleNumber)) {
            logger.info("Article numbers not equal");
            return false;
        }
        if (gtins.size() != other.gtins.size()) {
            logger.info("Number of GTINs not equal");
            return false;
        }
        if (fields.size() != other.fields.size()) {
            logger.info("Number of fields not equal");
            return false;
        }
        if (!gtins.equals(other.gtins)) {
            logger.info("GTINs not equal");
            return false;
        }
        if (!fields.equals(other.fields)) {
            logger.info("Fields not equal");
            return false;
        }
        return true;
    }
}
