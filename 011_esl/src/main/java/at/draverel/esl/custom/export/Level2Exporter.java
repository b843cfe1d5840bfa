/*
 * Extends the base export with matching records from the Level2Interface. The parent is built on
 * the level 1 interface obtained from it, and this class keeps its own reference for the matching
 * query. createEntries appends one matchings entry after the parent's entries, so the parent must
 * return a mutable collection.
 */
package at.draverel.esl.custom.export;

import at.draverel.esl.custom.level2.Level2Interface;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.query.DatasetQuery;
import at.draverel.esl.persistence.query.QueryRestriction;
import at.draverel.esl.persistence.query.QueryResult;
import at.draverel.esl.persistence.record.MatchingRecord;
import at.draverel.esl.server.data.GenericZipEntry;
import at.draverel.esl.type.wrapper.ESLWrapper;
import at.draverel.esl.type.wrapper.MappingException;
import at.draverel.esl.type.wrapper.element.ESLMatching;
import at.draverel.esl.type.wrapper.list.ESLMatchingList;

import java.util.Collection;

public class Level2Exporter extends Level1Exporter {

	/**
	 * Separate from the parent's private field of the same name; this one holds the level 2
	 * interface.
	 */
	private final Level2Interface eslInterface;

	public Level2Exporter(Level2Interface eslInterface) {
		super(eslInterface.getLevel1Interface());
		this.eslInterface = eslInterface;
	}

	public ESLMatchingList exportMatchings() throws DatasetException, MappingException {
		DatasetQuery<MatchingRecord, Void> query = eslInterface.getQuery("matchingrecord/index");
		QueryResult<MatchingRecord> queryResult = eslInterface.executeQuery(query, QueryRestriction.<Void> newUnpagedQuery());
		return ESLWrapper.wrap(queryResult.getRecords(), MatchingRecord.class, ESLMatching.class, ESLMatchingList.class);
	}

	@Override
	public Collection<GenericZipEntry<?>> createEntries() throws Exception {
		Collection<GenericZipEntry<?>> entries = super.createEntries();
		// Added last, after the parent's six entries, giving seven in total.
		entries.add(new GenericZipEntry<>(ESLMatchingList.class, exportMatchings()));
		return entries;
	}

}
