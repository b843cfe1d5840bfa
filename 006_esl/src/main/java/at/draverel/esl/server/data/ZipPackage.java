/*
 * Packs migration records into a zip archive and unpacks them again. writeArchive marshals each
 * record to formatted XML under its class-derived entry name. It adds a properties entry holding
 * the platform configuration when storage is given, then writes everything as one zip. readArchive
 * unzips into an in-memory map and first removes and applies the configuration entry. It then
 * resolves each remaining entry name to a class and unmarshals it; entries that fail to decode are
 * logged and skipped, so the rest of the import continues.
 */
package at.draverel.esl.server.data;

import at.draverel.esl.admin.platform.config.storage.PlatformStorage;
import at.draverel.toolkit.StreamUtils;
import at.draverel.toolkit.archive.ZipStreamUtils;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

import org.apache.commons.io.output.ByteArrayOutputStream;

public class ZipPackage
{
    static ESLLogger logger = ESLLogger.getLogger(ZipPackage.class);

    /**
     * Every entry is built in memory before any zip output is written; JAXB and serialization
     * failures are rethrown as IOException.
     */
    public static void writeArchive(Collection<GenericZipEntry<?>> zipEntries, OutputStream outputStream, PlatformStorage platformStorage) throws IOException
    {
        Map<String, ByteArrayInputStream> entries = new HashMap<String, ByteArrayInputStream>();
        try
        {
            for (GenericZipEntry<?> entry : zipEntries)
            {
                // The map is keyed by entry name, so a later record of the same class replaces an
                // earlier one.
                entries.put(entry.getEntryName(), createStream(entry.getRecordClass(), entry.getRecord()));
            }

            // Skipped when storage is null, which gives an archive of records only.
            addConfigurationFileStream(entries, platformStorage);

            ZipStreamUtils.createZipStream(outputStream, entries);
        }
        catch (JAXBException exc)
        {
            throw new IOException(exc);
        }
        catch (SerializeException exc)
        {
            throw new IOException(exc);
        }
        finally
        {
            // Runs whether or not the archive was written, closing every buffer created so far.
            for (ByteArrayInputStream stream : entries.values())
            {
                StreamUtils.close(stream);
            }
        }
    }

    private static ByteArrayInputStream createStream(Class<?> jaxbClass, Object object) throws JAXBException
    {
        // A new JAXBContext is built for each record, bound to that record's class.
        JAXBContext jaxbContext = JAXBContext.newInstance(jaxbClass);
        Marshaller marshaller = jaxbContext.createMarshaller();
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        marshaller.marshal(object, outputStream);
        // The marshalled bytes are copied into an array, so the returned stream reads from a fixed
        // snapshot.
        return new ByteArrayInputStream(outputStream.toByteArray());
    }

    /**
     * The configuration is written to storage before any record is decoded, so it is applied even
     * if every record later fails. When storage is null or the entry is absent, this step is
     * skipped.
     */
    public static Collection<GenericZipEntry<?>> readArchive(InputStream inputStream, PlatformStorage platformStorage, ClassLoader classLoader) throws IOException, SerializeException
    {
        Map<String, ByteArrayInputStream> entries = ZipStreamUtils.unzipStream(inputStream);

        // configuration import
        ByteArrayInputStream configurationEntry = entries.remove(DataMigration.CONFIGURATION_ENTRY);

        if (platformStorage != null && configurationEntry != null)
        {
            loadConfigurationsFromFile(configurationEntry, platformStorage);
        }

        // Closed here whether or not it was applied.
        StreamUtils.close(configurationEntry);
        // Only the record entries are left in the map at this point.
        return readFromArchiveEntries(entries, classLoader);
    }

    private static Collection<GenericZipEntry<?>> readFromArchiveEntries(Map<String, ByteArrayInputStream> entries, ClassLoader classLoader) throws IOException
    {
        Collection<GenericZipEntry<?>> zipEntries = new ArrayList<GenericZipEntry<?>>();
        for (Map.Entry<String, ByteArrayInputStream> entry : entries.entrySet())
        {
            try
            {
                // The class is chosen from the entry name, not from the XML content.
                Class<?> recordClass = loadRecordClass(entry.getKey(), classLoader);
                // The unchecked cast lets one collection hold records of any type; keeping the
                // class next to the record lets importers test which kind they have.
                zipEntries.add(new GenericZipEntry<Object>((Class<Object>) recordClass, unmarshall(recordClass, entry.getValue())));
            }
            catch (JAXBException exc)
            {
                // An entry whose class cannot be found or whose XML cannot be parsed is dropped
                // with a warning, so the result can hold fewer records than the archive.
                logger.warn("Could not create wrapper instance: %s", exc.getMessage());
                logger.logExceptionIfDebugEnabled(exc);
            }
            catch (ClassNotFoundException exc)
            {
                logger.warn("Could not create wrapper instance: %s", exc.getMessage());
                logger.logExceptionIfDebugEnabled(exc);
            }
            catch (SerializeException exc)
            {
                logger.warn("Could not create wrapper instance: %s", exc.getMessage());
                logger.logExceptionIfDebugEnabled(exc);
            }
            finally
            {
                // Each entry stream is closed after its attempt, whether it succeeded or not.
                StreamUtils.close(entry.getValue());
            }
        }
        return zipEntries;
    }

    private static Class<?> loadRecordClass(String name, ClassLoader classLoader) throws ClassNotFoundException
    {
        // ESLDatabaseIdList sits outside the wrapper list package, so it is matched by prefix
        // before the generic lookup.
        if (name.startsWith("ESLDatabaseIdList"))
        {
            return ESLDatabaseIdList.class;
        }
        // E.g. FooList.xml resolves to at.draverel.esl.type.wrapper.list.FooList, initialized
        // through the given loader.
        return Class.forName(String.format("at.draverel.esl.type.wrapper.list.%s", name.replace(".xml", "")), true, classLoader);
    }

    /**
     * Every record is decoded as a wrapper list, so any class read here needs a public field named
     * List.
     */
    private static Object unmarshall(Class<?> jaxbClass, InputStream inputStream) throws SerializeException, JAXBException
    {
        return unwrapList(jaxbClass, inputStream);
    }

    /**
     * Unmarshals through a StAX reader with external entities and DTD support turned off, then
     * makes sure the List field is not null. If JAXB leaves List null, for example for a
     * DatabaseIdList with no DatabaseId children, it becomes an empty ArrayList, so importers can
     * iterate without a null check.
     */
    private static <L> L unwrapList(Class<? extends L> wrapperListClass, InputStream inputStream) throws JAXBException, SerializeException
    {
        try
        {
            JAXBContext jaxbContext = JAXBContext.newInstance(wrapperListClass);
            Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
            // parse without DTDs and external entities
            XMLInputFactory inputFactory = XMLInputFactory.newInstance();
            inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
            inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
            L list = (L) unmarshaller.unmarshal(inputFactory.createXMLStreamReader(inputStream));
            // getField finds only a public field named exactly List; a class without one fails
            // with NoSuchFieldException, which is rethrown below as SerializeException.
            Field wrapperListField = wrapperListClass.getField("List");
            if (wrapperListField.get(list) == null)
            {
                List<Object> wrapperListInstance = new ArrayList<Object>();
                wrapperListField.set(list, wrapperListInstance);
            }
            return list;
        }
        catch (XMLStreamException exc)
        {
            // Stream and reflection failures are all wrapped as SerializeException, so
            // readFromArchiveEntries can skip the entry through a single catch.
            throw new SerializeException(exc);
        }
        catch (IllegalArgumentException exc)
        {
            throw new SerializeException(exc);
        }
        catch (IllegalAccessException exc)
        {
            throw new SerializeException(exc);
        }
        catch (SecurityException exc)
        {
            throw new SerializeException(exc);
        }
        catch (NoSuchFieldException exc)
        {
            throw new SerializeException(exc);
        }
    }

    private static void addConfigurationFileStream(Map<String, ByteArrayInputStream> entries, PlatformStorage platformStorage) throws SerializeException, IOException
    {
        // Without storage, the archive carries no configuration entry.
        if (platformStorage != null)
        {
            entries.put(DataMigration.CONFIGURATION_ENTRY, getConfigurationDataStream(platformStorage));
        }
    }

    private static ByteArrayInputStream getConfigurationDataStream(PlatformStorage platformStorage) throws SerializeException, IOException
    {
        Map<String, String> configuration = platformStorage.queryConfiguration();
        Properties properties = new Properties();
        for (Map.Entry<String, String> entry : configuration.entrySet())
        {
            // Keys starting with system are left out, and so are null values, which Properties
            // would reject with NullPointerException; import applies the same key filter.
            if (!entry.getKey().startsWith("system") && (entry.getValue() != null))
            {
                properties.put(entry.getKey(), entry.getValue());
            }
        }

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try
        {
            // Written in standard properties format; the empty comment still produces a header
            // comment line, and Properties adds a timestamp line.
            properties.store(outputStream, "");
            return new ByteArrayInputStream(outputStream.toByteArray());
        }
        finally
        {
            StreamUtils.close(outputStream);
        }
    }

    /**
     * Writes each restored key to storage one at a time as it is read; keys starting with system
     * are ignored even when the file contains them.
     */
    private static Map<String, String> loadConfigurationsFromFile(ByteArrayInputStream configurationEntry, PlatformStorage platformStorage) throws IOException, SerializeException
    {
        Map<String, String> configurations = new HashMap<String, String>();
        Properties properties = new Properties();
        // Properties.load reads the same escaped ISO-8859-1 format that Properties.store produced
        // on export.
        properties.load(configurationEntry);

        for (Map.Entry<Object, Object> entry : properties.entrySet())
        {
            String key = (String) entry.getKey();
            if (!key.startsWith("system") && (entry.getValue() != null))
            {
                platformStorage.storeKey(key, (String) entry.getValue());
            }
        }
        return configurations;
    }
}
