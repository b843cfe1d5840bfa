/*
 * Pairs a record with its class. The archive entry name is the class's simple name plus .xml, for
 * example ESLDatabaseIdList.xml.
 */
package at.draverel.esl.server.data;

public class GenericZipEntry<R>
{
    private final Class<R> recordClass;
    private final R record;

    public GenericZipEntry(final Class<R> recordClass, final R record)
    {
        this.recordClass = recordClass;
        this.record = record;
    }

    public Class<R> getRecordClass()
    {
        return this.recordClass;
    }

    public R getRecord()
    {
        return this.record;
    }

    public String getEntryName()
    {
        return new StringBuilder(this.getRecordClass().getSimpleName()).append(".xml").toString();
    }
}
