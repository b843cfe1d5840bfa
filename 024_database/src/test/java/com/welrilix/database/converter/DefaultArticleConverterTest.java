/*
 * Checks that DefaultLevel3ArticleConverter turns one database row into an Article by applying
 * each field's conversion to the value of the column that the mapping assigns to that field.
 */
package com.welrilix.database.converter;

import at.draverel.esl.type.Article;
import at.draverel.esl.type.Gtin;
import at.draverel.toolkit.string.Conversion;

import com.welrilix.database.configuration.ArticleFieldMapping;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;
import org.junit.Test;

/**
 * Conversions are set per article field, and the mapping tells which database column holds each
 * field.
 */
public class DefaultArticleConverterTest {

    @Test
    public void testConversionsOfMappedColumns() {
        Map<String, String> mapping = new HashMap<>();
        mapping.put("ART_NO", "articleNumber");
        mapping.put("EAN", "gtins");
        mapping.put("name", "name");
        Map<String, Conversion> conversions = new HashMap<>();
        conversions.put("articleNumber", Conversion.STRIP_LEADING_ZEROS);
        conversions.put("gtins", Conversion.STRIP_WHITESPACES);
        conversions.put("name", Conversion.TO_UPPER_CASE);
        // Each raw value needs its conversion to match the expected result: leading zeros, padding
        // spaces and lower case.
        Map<String, Object> row = new HashMap<>();
        row.put("ART_NO", "000123");
        row.put("EAN", " 4006381333931 ");
        row.put("name", "milk");

        Article article = new DefaultLevel3ArticleConverter(new ArticleFieldMapping("ART_NO", "EAN", mapping), conversions).apply(row);

        // "000123" loses its leading zeros to give "123", and the EAN's surrounding spaces are
        // stripped before it becomes the single Gtin.
        Assert.assertEquals("123", article.getArticleNumber().toString());
        Assert.assertEquals(Collections.singleton(Gtin.fromLong(4006381333931L)), article.getGtins());
        // The name column is neither the number nor the GTIN column, so it is kept as a plain
        // article value, upper-cased from "milk".
        Assert.assertEquals("MILK", article.getValue("name"));
    }
}
