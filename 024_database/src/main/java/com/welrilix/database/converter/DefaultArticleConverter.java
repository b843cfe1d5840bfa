/*
 * Maps a database row, a map from column name to value, to an Article, or to null when the row
 * can't be used. apply reads and converts the article-number column, then the GTIN column if a
 * GTIN key is configured. It copies every other column into a field map under its mapped field
 * name, and passes all three to createArticle. Subclasses can override createArticle to adjust the
 * fields.
 */
package com.welrilix.database.converter;

import at.draverel.esl.type.Article;
import at.draverel.esl.type.ArticleNumber;
import at.draverel.esl.type.Gtin;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.options.converter.ConversionException;
import at.draverel.toolkit.string.Conversion;

import com.google.common.base.Joiner;
import com.welrilix.database.configuration.ArticleFieldMapping;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DefaultArticleConverter implements DatabaseArticleConverter {

    static ESLLogger logger = ESLLogger.getLogger(DefaultArticleConverter.class);

    private final ArticleFieldMapping articleFieldMapping;
    /**
     * Keyed by mapped article field name, not by column name; a field with no entry keeps its raw
     * string.
     */
    private final Map<String, Conversion> conversions;

    public DefaultArticleConverter(ArticleFieldMapping articleFieldMapping, Map<String, Conversion> conversions) {
        this.articleFieldMapping = articleFieldMapping;
        this.conversions = conversions;
    }

    @Override
    public Article apply(Map<String, Object> data) {
        try {
            String articleNumberString = getString(articleFieldMapping.getArticleKey(), data);
            // A missing or null column reaches here as an empty string, so a row without an
            // article number yields null instead of an exception.
            if (articleNumberString == null || articleNumberString.isEmpty()) {
                return null;
            }
            articleNumberString = applyConversion(
                    articleFieldMapping.getArticleFieldForKey(articleFieldMapping.getArticleKey()), articleNumberString);
            ArticleNumber articleNumber = ArticleNumber.fromString(articleNumberString);

            // With no GTIN key configured, getGtin is never called and the article gets an empty
            // GTIN set.
            Set<Gtin> gtins = articleFieldMapping.getGtinKey() != null ? getGtin(data) : Collections.emptySet();

            Map<String, String> fields = new HashMap<>();
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                // The article and GTIN columns were already consumed above, so they stay out of
                // the field map; with no GTIN key, equals(null) is false and every other column is
                // kept.
                if (entry.getKey().equals(articleFieldMapping.getArticleKey()) ||
                        entry.getKey().equals(articleFieldMapping.getGtinKey())) {
                    continue;
                }
                String fieldName = articleFieldMapping.getArticleFieldForKey(entry.getKey());
                // Conversions are keyed by article field name, so every column is looked up by its
                // mapped field name.
                String value = applyConversion(fieldName, getString(entry.getValue()));
                fields.put(fieldName, value);
            }

            return createArticle(articleNumber, gtins, fields);
        } catch (Exception exc) {
            logger.warn("Could not apply mapping or conversion: %s", exc.getMessage());
            // Logs the whole row as comma-separated key=value pairs, for example id=7, name=Milk.
            logger.info(Joiner.on(", ").withKeyValueSeparator("=").join(data));
            logger.logExceptionIfDebugEnabled(exc);
            return null;
        }
    }

    protected Article createArticle(ArticleNumber articleNumber, Set<Gtin> gtins, Map<String, String> fields) {
        return new Article(articleNumber, gtins, fields);
    }

    protected String getString(String fieldName, Map<String, Object> data) {
        Object object = data.get(fieldName);
        return getString(object);
    }

    private String getString(Object object) {
        // Null column values become empty strings.
        return object != null ? object.toString() : "";
    }

    protected Set<Gtin> getGtin(Map<String, Object> data) throws ConversionException {
        String gtinString = getString(articleFieldMapping.getGtinKey(), data);
        gtinString = applyConversion(
                articleFieldMapping.getArticleFieldForKey(articleFieldMapping.getGtinKey()), gtinString);
        // An empty GTIN after conversion means no GTIN, giving an empty set and skipping
        // Gtin.fromString.
        return gtinString.isEmpty() ? Collections.emptySet() : Collections.singleton(Gtin.fromString(gtinString));
    }

    /**
     * For example, key "price" with no registered conversion returns the value unchanged.
     */
    private String applyConversion(String key, String value) throws ConversionException {
        if (conversions.containsKey(key)) {
            return conversions.get(key).convert(value);
        } else {
            return value;
        }
    }
}
