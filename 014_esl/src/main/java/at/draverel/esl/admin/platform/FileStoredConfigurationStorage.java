/*
 * Persists the access point configuration as one XML file in a fixed directory. The constructor
 * verifies that the directory is usable, initialize writes the given configuration only when no
 * file exists yet, and later saves replace the file through a temporary copy. Save and load are
 * synchronized on the instance, so they never interleave. Both turn every failure into a
 * SerializeException with a fixed message.
 */
package at.draverel.esl.admin.platform;

import at.draverel.esl.admin.AccessPointConfiguration;
import at.draverel.esl.admin.AccessPointConfigurationXMLSerializer;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.StreamUtils;
import at.draverel.toolkit.http.XMLContentProducerFactory;
import at.draverel.toolkit.xml.SerializeException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.FilenameUtils;
import org.apache.http.entity.ContentProducer;
import org.w3c.dom.Document;

public class FileStoredConfigurationStorage implements ConfigurationStorage {

    /* Object members */
    private final XMLContentProducerFactory contentProducerFactory;
    private final AccessPointConfigurationXMLSerializer xmlAccessPointConfiguration;

    /* Class members */
    public static final File CONFIG_DIRECTORY = new File("/etc/esl");
    public static final File CONFIG_FILE = new File(FilenameUtils.concat(CONFIG_DIRECTORY.getPath(), "configuration.xml"));

    /* Public methods */
    public FileStoredConfigurationStorage() throws InitializationException {
        // Checked before anything else, so a missing or read-only directory fails construction
        // with InitializationException rather than failing on a later save.
        checkDirectory(CONFIG_DIRECTORY);
        // Initialize XML functionality
        this.contentProducerFactory = XMLContentProducerFactory.newInstance();
        this.xmlAccessPointConfiguration = new AccessPointConfigurationXMLSerializer();
    }

    @Override public void initialize(AccessPointConfiguration initialConfiguration) throws SerializeException {
        // Leaves an existing file untouched, so a configuration saved earlier survives restarts
        // and the initial one acts only as a first-run default.
        if (!CONFIG_FILE.exists()) {
            saveConfiguration(initialConfiguration);
        }
    }

    @Override public synchronized void saveConfiguration(AccessPointConfiguration newConfiguration) throws SerializeException {
        OutputStream outputStream = null;
        try {
            // The configuration is written to a temporary file first and then moved over the existing file.
            File tempFile = new File(CONFIG_DIRECTORY, CONFIG_FILE.getName() + ".tmp");
            outputStream = new FileOutputStream(tempFile);
            Document document = xmlAccessPointConfiguration.toXML(newConfiguration);
            ContentProducer contentProducer = contentProducerFactory.createContentProducer(document);
            contentProducer.writeTo(outputStream);
            // Closed before the rename, so all written bytes are in the temporary file by the time
            // it takes the place of the live one.
            outputStream.close();
            // On Linux, a rename within one directory replaces the target in a single step, so
            // loadConfiguration reads either the old file or the new one. A failed rename throws
            // here, and the generic catch below rethrows it with the same message.
            if (!tempFile.renameTo(CONFIG_FILE))
                throw new SerializeException("Failed to save access point configuration");
        } catch (FileNotFoundException exc) {
            // Raised when the temporary file cannot be created, for example if the directory
            // became unwritable after construction.
            throw new SerializeException("Missing access point configuration");
        } catch (Exception exc) {
            throw new SerializeException("Failed to save access point configuration");
        } finally {
            StreamUtils.close(outputStream);
        }
    }

    @Override public synchronized AccessPointConfiguration loadConfiguration() throws SerializeException {
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(CONFIG_FILE);
            return xmlAccessPointConfiguration.parseXML(inputStream);
        } catch (FileNotFoundException exc) {
            throw new SerializeException("Missing access point configuration");
        } catch (Exception exc) {
            throw new SerializeException("Failed to load access point configuration");
        } finally {
            StreamUtils.close(inputStream);
        }
    }

    private void checkDirectory(File directory) throws InitializationException {
        if (!directory.exists())
            throw new InitializationException("'%s' does not exist", directory.getAbsolutePath());
        if (!directory.isDirectory())
            throw new InitializationException("'%s' is not a directory", directory.getAbsolutePath());
        if (!directory.canWrite())
            throw new InitializationException("'%s' is not writable", directory.getAbsolutePath());
    }
}
