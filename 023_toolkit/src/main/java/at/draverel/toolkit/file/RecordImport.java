/*
 * Contract for running one import, signalling failure through ImportRecordException.
 */
package at.draverel.toolkit.file;

public interface RecordImport
{

	void importRecords() throws ImportRecordException;
}
