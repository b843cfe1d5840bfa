/*
 * Base for importers. importData opens the package file and passes it to parseEntries, which
 * unzips it with ZipPackage.readArchive and hands the decoded records to the subclass's
 * importEntries. Set the storage and the class loader before reading: the storage receives the
 * restored configuration, and the loader resolves the record classes.
 */
package at.draverel.esl.server.data;

import at.draverel.esl.admin.platform.config.storage.PlatformStorage;
import at.draverel.toolkit.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Collection;

public abstract class GenericImport implements DataImporter
{
    protected ClassLoader classLoader = null;
    protected PlatformStorage platformStorage = null;

    @Override
    public void importData(File importPackage) throws Exception
    {
        // A null or missing file is ignored, so nothing is imported and no error is raised.
        if (importPackage != null && importPackage.exists())
        {
            FileInputStream inputStream = null;
            try
            {
                inputStream = new FileInputStream(importPackage);
                // Imports from a file always pass clear as true; only direct callers of
                // parseEntries can choose false.
                this.parseEntries(true, inputStream);
            }
            finally
            {
                // Runs in finally, so the file is released even when parsing throws.
                StreamUtils.close(inputStream);
            }
        }
    }

    public void parseEntries(final boolean clear, final InputStream inputStream) throws Exception
    {
        this.importEntries(clear, ZipPackage.readArchive(inputStream, this.platformStorage, this.classLoader));
    }

    /**
     * Receives only the record entries; the configuration entry has already been removed and
     * applied by readArchive.
     */
    public abstract void importEntries(final boolean clear, final Collection<GenericZipEntry<?>> entries) throws Exception;

    @Override
    public void setPlatformStorage(PlatformStorage platformStorage)
    {
        this.platformStorage = platformStorage;
    }

    @Override
    public void setClassLoader(ClassLoader classLoader)
    {
        this.classLoader = classLoader;
    }
}
