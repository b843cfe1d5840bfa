package com.welrilix.database;

import at.draverel.esl.type.Article;
import at.draverel.toolkit.string.Conversion;

import com.google.common.collect.ImmutableMap;
import com.welrilix.database.configuration.ArticleFieldMapping;
import com.welrilix.database.converter.DefaultLevel3ArticleConverter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.junit.Assert;
import org.junit.Test;

/**
 * The article query of the database import, run on the shipped article database through its
 * Hibernate file config/import_db.xml, gives one article a row with the columns mapped to fields.
 */
public class ArticleQueryExecutorManagerTest {

    @Test
    public void testQueryArticlesFromShippedDatabase() throws Exception {
        SessionFactory sessionFactory = new Configuration().configure(new File("config/import_db.xml")).buildSessionFactory();
        Session session = sessionFactory.openSession();
        try {
            ArticleFieldMapping mapping = new ArticleFieldMapping("ART_NO", "EAN",
                    ImmutableMap.of("ART_NO", "articleNumber", "EAN", "gtins", "NAME", "name", "PRICE", "price"));
            ArticleQueryExecutorManager executor = new ArticleQueryExecutorManager("SELECT ART_NO, EAN, NAME, PRICE FROM ARTICLES ORDER BY ART_NO",
                    new DefaultLevel3ArticleConverter(mapping, Collections.<String, Conversion> emptyMap()));

            List<Article> articles = new ArrayList<>(executor.queryArticles(session));

            Assert.assertEquals(3, articles.size());
            Article first = articles.get(0);
            Assert.assertEquals("1001", first.getArticleNumber().toString());
            Assert.assertEquals("[9001234567890]", first.getGtins().toString());
            Assert.assertEquals("Apple juice 1 l", first.getValue("name"));
            Assert.assertEquals("1.49", first.getValue("price"));
        } finally {
            session.close();
            sessionFactory.close();
        }
    }
}
