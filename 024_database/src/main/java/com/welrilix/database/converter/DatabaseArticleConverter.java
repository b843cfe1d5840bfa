/*
 * Turns one database row, keyed by column name, into an Article.
 */
package com.welrilix.database.converter;

import at.draverel.esl.type.Article;

import com.google.common.base.Function;

import java.util.Map;

public interface DatabaseArticleConverter extends Function<Map<String, Object>, Article> {

}
