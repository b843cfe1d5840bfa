/*
 * Imports article data on top of everything the level-2 importer already handles, writing to the
 * level-3 interface that the constructor also uses to obtain the level-2 interface for the
 * superclass. importEntries first lets the superclass process all entries with the same deleteAll
 * flag, then picks out the article lists and feeds each one to importArticles.
 */
package at.draverel.esl.custom.export;

import at.draverel.esl.custom.level3.Level3Interface;
import at.draverel.esl.server.data.GenericZipEntry;
import at.draverel.esl.type.wrapper.element.ESLArticle;
import at.draverel.esl.type.wrapper.element.ESLMessage;
import at.draverel.esl.type.wrapper.list.ESLArticleList;

import java.util.Collection;

public class Level3Importer extends Level2Importer {

    private final Level3Interface eslInterface;

    public Level3Importer(Level3Interface eslInterface) {
        super(eslInterface.getLevel2Interface());
        this.eslInterface = eslInterface;
    }

    /**
     * Clears every stored article first when deleteAll is set, then stores each converted article
     * with 0L; three articles yield "3 records imported".
     */
    public ESLMessage importArticles(boolean deleteAll, ESLArticleList esl) throws Exception {
        if (deleteAll) {
            eslInterface.removeAllArticles();
        }
        for (ESLArticle article : esl.List) {
            eslInterface.storeArticle(article.toArticle(), 0L);
        }
        return new ESLMessage("%d records imported", esl.List.size());
    }

    @Override
    public void importEntries(boolean deleteAll, Collection<GenericZipEntry<?>> entries) throws Exception {
        super.importEntries(deleteAll, entries);
        for (GenericZipEntry<?> e : entries) {
            // The record class must equal ESLArticleList exactly, so entries of any other record
            // type, subclasses included, are skipped here.
            if (e.getRecordClass().equals(ESLArticleList.class)) {
                importArticles(deleteAll, (ESLArticleList) e.getRecord());
            }
        }
    }
}
