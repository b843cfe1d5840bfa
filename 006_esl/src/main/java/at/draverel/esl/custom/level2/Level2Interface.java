/*
 * Declares article-oriented operations on labels: changing matchings, reacting to article updates,
 * forcing updates from a template with a filter, priority and delay, and looking articles up by
 * article number or GTIN. It exposes the underlying Level1Interface through getLevel1Interface,
 * and its methods declare plain Exception.
 */
package at.draverel.esl.custom.level2;

import at.draverel.esl.custom.ESLInterface;
import at.draverel.esl.custom.level1.Level1Interface;
import at.draverel.esl.server.data.DataExporter;
import at.draverel.esl.server.data.DataImporter;
import at.draverel.esl.type.Article;
import at.draverel.esl.type.ArticleNumber;
import at.draverel.esl.type.Gtin;
import at.draverel.esl.type.Matching;
import at.draverel.esl.type.TaskTransaction;
import at.draverel.esl.updatetask.TaskPriority;

import java.util.Collection;

public interface Level2Interface extends ESLInterface {

    Level1Interface getLevel1Interface();

    /**
     * <p>
     * Inserts or removes Matchings for Labels
     * </p>
     */
    TaskTransaction modifyMatchings( Collection<Matching> matchings, long priority ) throws Exception;

    TaskTransaction articleUpdated( ArticleNumber articleNumber, long priority ) throws Exception;

    /**
     * Takes a TaskPriority object, while the other task methods here take a raw long priority.
     */
    TaskTransaction forceUpdateFromTemplate( String filter, TaskPriority taskPriority, long delay ) throws Exception;

    Article queryArticle( ArticleNumber articleNumber ) throws Exception;

    Article queryArticle( Gtin ean ) throws Exception;

    void removeAllMatchings() throws Exception;

    DataImporter getDataImporter();

    DataExporter getDataExporter();

}
