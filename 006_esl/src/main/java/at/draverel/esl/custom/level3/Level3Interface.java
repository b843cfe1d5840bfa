/*
 * Declares article storage operations: storing, querying and deleting articles by article number,
 * listing article field names and removing all articles, plus import and export access. It reaches
 * the next level down through getLevel2Interface.
 */
package at.draverel.esl.custom.level3;

import at.draverel.esl.custom.ESLInterface;
import at.draverel.esl.custom.level2.Level2Interface;
import at.draverel.esl.server.data.DataExporter;
import at.draverel.esl.server.data.DataImporter;
import at.draverel.esl.type.Article;
import at.draverel.esl.type.ArticleNumber;
import at.draverel.esl.type.TaskTransaction;

import java.util.List;

public interface Level3Interface extends ESLInterface {
    Level2Interface getLevel2Interface();
    TaskTransaction storeArticle( Article article, long priority ) throws Exception;
    Article queryArticle( ArticleNumber ean ) throws Exception;
    void deleteArticle( ArticleNumber ean ) throws Exception;
    List<String> getArticleFields();
    void removeAllArticles() throws Exception;
    DataImporter getDataImporter();
    DataExporter getDataExporter();
}
