/*
 * Builds Articles the same way as the default converter, but makes sure every result has "name"
 * and "price" fields. Either field gets an empty string when no row column mapped to it. Values
 * already present, even empty ones, are kept as they are.
 */
package com.welrilix.database.converter;

import at.draverel.esl.type.Article;
import at.draverel.esl.type.ArticleNumber;
import at.draverel.esl.type.Gtin;
import at.draverel.toolkit.string.Conversion;

import com.welrilix.database.configuration.ArticleFieldMapping;

import java.util.Map;
import java.util.Set;

public class DefaultLevel3ArticleConverter extends DefaultArticleConverter {

    public DefaultLevel3ArticleConverter(ArticleFieldMapping articleFieldMapping, Map<String, Conversion> conversions) {
        super(articleFieldMapping, conversions);
    }

    @Override
    protected Article createArticle(ArticleNumber articleNumber, Set<Gtin> gtins, Map<String, String> fields) {
        //Ensure name and price fields are always present
        if (!fields.containsKey("name")) {
            fields.put("name", "");
        }
        if (!fields.containsKey("price")) {
            fields.put("price", "");
        }
        return super.createArticle(articleNumber, gtins, fields);
    }
}
