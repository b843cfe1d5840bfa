/*
 * Base for exporters. A subclass supplies the records through createEntries, and exportData hands
 * them to ZipPackage.writeArchive, which adds the configuration entry when platformStorage is set.
 */
package at.draverel.esl.server.data;

import at.draverel.esl.admin.platform.config.storage.PlatformStorage;

import java.io.OutputStream;
import java.util.Collection;

public abstract class GenericExport implements DataExporter
{
    protected ClassLoader classLoader = null;
    protected PlatformStorage platformStorage = null;

    @Override
    public void exportData(OutputStream outputStream) throws Exception
    {
        Collection<GenericZipEntry<?>> entries = createEntries();
        ZipPackage.writeArchive(entries, outputStream, platformStorage);
    }

    /**
     * Entry names come from the record class, so two records of the same class collide in the
     * archive and only one of them is written.
     */
    public abstract Collection<GenericZipEntry<?>> createEntries() throws Exception;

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
