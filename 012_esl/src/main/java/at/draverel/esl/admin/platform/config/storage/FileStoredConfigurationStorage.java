/*
 * Persists one AccessPointConfiguration as an XML file in a fixed directory. The constructor fails
 * unless that directory exists, is a directory and is writable; after that check it builds the
 * serializer and the XML writer. initialize writes the given configuration only when no file
 * exists yet. saveConfiguration writes a temp file and renames it over the target, and
 * loadConfiguration parses the file back; both are synchronized on the instance, so they do not
 * interleave.
 */
package at.draverel.esl.admin.platform.config.storage;

import at.draverel.esl.admin.AccessPointConfigurationXMLSerializer;
import at.draverel.esl.admin.platform.SystemAttributes;
import at.draverel.esl.admin.platform.config.accesspoint.AccessPointConfiguration;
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

public class FileStoredConfigurationStorage implements ConfigurationStorage<AccessPointConfiguration> {

    private final XMLContentProducerFactory contentProducerFactory;
    private final AccessPointConfigurationXMLSerializer xmlAccessPointConfiguration;

    public static final File CONFIG_DIRECTORY = new File("/etc/esl");
    /**
     * Resolves to configuration.xml inside CONFIG_DIRECTORY; while saving, a temp file with a .tmp
     * suffix sits beside it.
     */
    public static final File CONFIG_FILE = new File(FilenameUtils.concat(CONFIG_DIRECTORY.getPath(), "configuration.xml"));

    public FileStoredConfigurationStorage() throws InitializationException {
        checkDirectory(CONFIG_DIRECTORY);
        this.contentProducerFactory = XMLContentProducerFactory.newInstance();
        this.xmlAccessPointConfiguration = new AccessPointConfigurationXMLSerializer();
    }

    @Override
    public void initialize(AccessPointConfiguration initialConfiguration) throws SerializeException {
        // An existing file always wins, so restarting never replaces saved settings with the
        // initial ones.
        if(!CONFIG_FILE.exists()) {
            saveConfiguration(initialConfiguration);
        }
    }

    @Override
    public synchronized void saveConfiguration(AccessPointConfiguration newConfiguration) throws SerializeException {
        OutputStream outputStream = null;
        // Writing to a sibling file first means the real file is replaced only after the whole
        // document has been produced; an error while serializing leaves the old configuration in
        // place.
        File tempFile = new File(CONFIG_FILE.getPath() + ".tmp");
        try {
            outputStream = new FileOutputStream(tempFile);
            Document document = this.xmlAccessPointConfiguration.toXML(newConfiguration);
            ContentProducer contentProducer = this.contentProducerFactory.createContentProducer(document);
            contentProducer.writeTo(outputStream);
            // Closed before the rename so that all bytes reach the temp file; the later close in
            // finally then runs on a stream that is already closed.
            outputStream.close();
            if(!tempFile.renameTo(CONFIG_FILE)) {
                // The general handler below catches this exception and rethrows it with the same
                // message.
                throw new SerializeException("Failed to save access point configuration");
            }
        } catch (FileNotFoundException exc) {
            // Raised when the temp file cannot be opened for writing; neither handler keeps the
            // original exception as the cause.
            throw new SerializeException("Missing access point configuration");
        } catch (Exception exc) {
            throw new SerializeException("Failed to save access point configuration");
        }finally {
            StreamUtils.close(outputStream);
        }
    }

    @Override
    public synchronized AccessPointConfiguration loadConfiguration() throws SerializeException {
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(CONFIG_FILE);
            return this.xmlAccessPointConfiguration.parseXML(inputStream);
        } catch (FileNotFoundException exc) {
            throw new SerializeException("Missing access point configuration");
        } catch (Exception exc) {
            throw new SerializeException("Failed to load access point configuration");
        }finally {
            StreamUtils.close(inputStream);
        }
    }

    private void checkDirectory(File directory) throws InitializationException {
        if(!directory.exists()){
            throw new InitializationException("'%s' does not exist", directory.getAbsolutePath());
        }
        if(!directory.isDirectory()){
            throw new InitializationException("'%s' is not a directory", directory.getAbsolutePath());
        }
        if(!directory.canWrite()){
            throw new InitializationException("'%s' is not writable", directory.getAbsolutePath());
        }
    }

    @Override
    public AccessPointConfiguration newDefaultConfiguration(AccessPointConfiguration oldDefaultConfiguration, SystemAttributes systemAttributes) throws SerializeException {
        // The static factory takes the same two arguments in the opposite order.
        return AccessPointConfiguration.newDefaultConfiguration(systemAttributes, oldDefaultConfiguration);
    }

    @Override
    public PlatformStorage getStorage() {
        return null;
    }
}
