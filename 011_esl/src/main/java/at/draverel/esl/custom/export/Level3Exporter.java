/*
 * Extends the matching export with article records, read from the Level3Interface through an
 * unpaged "articlerecord/index" query. The parent chain is built from the level 2 interface, so
 * the base and matching exports use the lower-level interfaces. createEntries appends the articles
 * entry after all inherited entries.
 */
package at.draverel.esl.custom.export;

import at.draverel.esl.custom.level3.Level3Interface;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.query.DatasetQuery;
import at.draverel.esl.persistence.query.QueryRestriction;
import at.draverel.esl.persistence.query.QueryResult;
import at.draverel.esl.persistence.record.ArticleRecord;
import at.draverel.esl.server.data.GenericZipEntry;
import at.draverel.esl.type.wrapper.ESLWrapper;
import at.draverel.esl.type.wrapper.MappingException;
import at.draverel.esl.type.wrapper.element.ESLArticle;
import at.draverel.esl.type.wrapper.list.ESLArticleList;

import java.util.Collection;

public class Level3Exporter extends Level2Exporter {

	/**
	 * Holds the level 3 interface for the article query; the parent classes keep their own
	 * interface references.
	 */
	private final Level3Interface eslInterface;

	public Level3Exporter(Level3Interface eslInterface) {
		super(eslInterface.getLevel2Interface());
		this.eslInterface = eslInterface;
	}

	public ESLArticleList exportArticles() throws DatasetException, MappingException {
		DatasetQuery<ArticleRecord, Void> query = eslInterface.getQuery("articlerecord/index");
		QueryResult<ArticleRecord> queryResult = eslInterface.executeQuery(query, QueryRestriction.<Void> newUnpagedQuery());
		return ESLWrapper.wrap(queryResult.getRecords(), ArticleRecord.class, ESLArticle.class, ESLArticleList.class);
	}

	@Override
	public Collection<GenericZipEntry<?>> createEntries() throws Exception {
		Collection<GenericZipEntry<?>> entries = super.createEntries();
		// Ends up last, after the six base entries and the matchings entry, giving eight in total.
		entries.add(new GenericZipEntry<>(ESLArticleList.class, exportArticles()));
		return entries;
	}

}
