/*
 * Reads a migration package only to recover the database identifier. parseEntries unzips the
 * stream through ZipPackage.readArchive, which also restores any configuration entry into the
 * storage. It then hands the decoded records to importEntries, which looks for an
 * ESLDatabaseIdList entry and keeps its first id as a UUID for getDatabaseId.
 */
package at.draverel.esl.server.data;

import at.draverel.esl.admin.platform.config.storage.PlatformStorage;

import java.io.InputStream;
import java.util.Collection;
import java.util.UUID;

public class DatabaseIdImporter extends GenericImport
{
	private UUID databaseId = null;
	
	public DatabaseIdImporter(final ClassLoader classLoader, final PlatformStorage platformStorage)
	{
		this.setClassLoader(classLoader);
		this.setPlatformStorage(platformStorage);
	}

	@Override
	public void importEntries(final boolean clear, final Collection<GenericZipEntry<?>> entries) throws Exception
	{
		for (final GenericZipEntry<?> entry : entries)
		{
			if (entry.getRecordClass().equals(ESLDatabaseIdList.class))
			{
				ESLDatabaseIdList list = (ESLDatabaseIdList) entry.getRecord();
				
				if (list != null && list.List != null && !list.List.isEmpty())
				{
					// Only the first id of the list is taken; UUID.fromString throws
					// IllegalArgumentException if the text is not a valid UUID.
					this.databaseId = UUID.fromString(list.List.iterator().next().id);
				}
			}
		}
	}
	
	@Override
	public void parseEntries(final boolean clear, final InputStream inputStream) throws Exception
	{
		this.importEntries(clear, ZipPackage.readArchive(inputStream, this.platformStorage, this.classLoader));
	}
	
	/**
	 * Stays null when no ESLDatabaseIdList entry with a non-empty list was found.
	 */
	public UUID getDatabaseId()
	{
		return this.databaseId;
	}
	

}
