/*
 * Holds the mapping from database column names to article field names, plus the column names that
 * hold the article number and the GTINs. Lookups of unmapped columns fall through to the column
 * name itself.
 */
package com.welrilix.database.configuration;

import com.google.common.base.Joiner;

import java.util.Map;

public class ArticleFieldMapping {
    private final Map<String, String> mapping;
    private final String articleKey;
    private final String gtinKey;

    public ArticleFieldMapping(final String articleKey, final String gtinKey, final Map<String, String> mapping) {
        this.articleKey = articleKey;
        this.gtinKey = gtinKey;
        this.mapping = mapping;
    }

    /**
     * With a mapping of "ART_NO" to "articleNumber", the key "ART_NO" yields "articleNumber",
     * while an unmapped "price" yields "price" unchanged.
     */
    public String getArticleFieldForKey(final String key) {
        if (mapping.containsKey(key)) {
            return mapping.get(key);
        }
        return key;
    }

    public String getArticleKey() {
        return articleKey;
    }

    public String getGtinKey() {
        return gtinKey;
    }

    @Override
    public String toString() {
        return Joiner.on(", ").withKeyValueSeparator("=").join(mapping);
    }
}
