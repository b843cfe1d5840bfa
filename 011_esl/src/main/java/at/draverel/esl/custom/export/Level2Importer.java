/*
 * Adds matching import on top of the base importer. importEntries first runs both parent passes
 * and then a third pass for matchings, so matchings are written only after labels, access points
 * and the other base data.
 */
package at.draverel.esl.custom.export;

import at.draverel.esl.custom.level2.Level2Interface;
import at.draverel.esl.server.data.GenericZipEntry;
import at.draverel.esl.type.wrapper.element.ESLMessage;
import at.draverel.esl.type.wrapper.list.ESLMatchingList;
import at.draverel.toolkit.xml.SerializeException;

import java.util.Collection;

public class Level2Importer extends Level1Importer {

	private final Level2Interface eslInterface;

	public Level2Importer(Level2Interface eslInterface) {
		super(eslInterface.getLevel1Interface());
		this.eslInterface = eslInterface;
	}

	/**
	 * With clear set, all matchings are removed before the records are passed to modifyMatchings.
	 */
	public ESLMessage importMatchings(boolean clear, ESLMatchingList records) throws SerializeException, Exception {
		if (clear) {
			eslInterface.removeAllMatchings();
		}
		eslInterface.modifyMatchings(records.toMatchings(), 0);
		return new ESLMessage("%d records imported", records.List.size());
	}

	@Override
	public void importEntries(boolean clear, Collection<GenericZipEntry<?>> entries) throws Exception {
		super.importEntries(clear, entries);
		// This pass starts only after super.importEntries has returned without throwing.
		for (GenericZipEntry<?> entry : entries) {
			if (entry.getRecordClass().equals(ESLMatchingList.class)) {
				importMatchings(clear, (ESLMatchingList) entry.getRecord());
			}
		}
	}

}
