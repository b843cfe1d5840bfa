/*
 * Holds in memory the access point update packages found as tgz files in the configured directory,
 * each built by reload from the archive's update.xml and its SHA-256 checksum. Lookups by id, by
 * checksum and by access point version scan that list under the object's lock. Reload builds a
 * fresh list without the lock and swaps it in under it. updateConnectionSettings must be called so
 * the records carry the port and SSL flag; until the first reload the list is empty and
 * isInitialized is false.
 */
package at.draverel.esl.persistence.dataset;

import at.draverel.esl.authentication.DatasetPermissions;
import at.draverel.esl.configuration.Config;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.record.AbstractDataset;
import at.draverel.esl.persistence.record.AccessPointInfo;
import at.draverel.esl.persistence.record.AccessPointUpdatePackageRecord;
import at.draverel.esl.update.UpdatePackageInformation;
import at.draverel.esl.xml.UpdatePackageXMLSerializer;
import at.draverel.toolkit.Abortable;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.StreamUtils;
import at.draverel.toolkit.authentication.Role;
import at.draverel.toolkit.authentication.UserId;
import at.draverel.toolkit.file.UpdateDecompressor;
import at.draverel.toolkit.log.ESLLogger;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FilenameUtils;

/**
 * Read-only dataset that lists the access point software update packages in the update package
 * directory. Each package is a tgz archive carrying an update.xml with its version information.
 */
public class AccessPointUpdatePackageDataset extends AbstractDataset<AccessPointUpdatePackageRecord> {

    static ESLLogger logger = ESLLogger.getLogger(AccessPointUpdatePackageDataset.class);

    public static final String[] EXTENSIONS = {"tgz"};

    private final UpdatePackageXMLSerializer serializer;
    /**
     * This list is guarded by this; reload replaces its contents but never the list object itself.
     */
    private List<AccessPointUpdatePackageRecord> updatePackages = new ArrayList<>();
    /**
     * Port and SSL flag of the server's webservice, under which the access points download the
     * packages. Set by updateConnectionSettings when the server starts listening.
     */
    private int webserverListenPort;
    private boolean webserverSsl;
    /**
     * False until the first reload has finished.
     */
    private volatile boolean initialized = false;

    public AccessPointUpdatePackageDataset(Map<Role, DatasetPermissions> datasetPermissions) throws DatasetException, InitializationException {
        super(AccessPointUpdatePackageRecord.class, datasetPermissions);
        serializer = new UpdatePackageXMLSerializer();
    }

    /**
     * The lookup is a linear scan and returns null for an unknown id, including every id before
     * the first reload.
     */
    @Override
    public synchronized AccessPointUpdatePackageRecord queryById(long id, Transaction<?> transaction) throws DatasetException {
        for (AccessPointUpdatePackageRecord updatePackage : updatePackages) {
            if (updatePackage.getId() == id) {
                return updatePackage;
            }
        }
        return null;
    }

    @Override
    public synchronized List<AccessPointUpdatePackageRecord> queryAll(Transaction<?> transaction) throws DatasetException {
        // Returns a snapshot copy, so callers neither see later reloads nor can change the list.
        return Collections.unmodifiableList(new ArrayList<>(updatePackages));
    }

    /**
     * @return the package with the given checksum, or null if there is none
     */
    public synchronized AccessPointUpdatePackageRecord queryByChecksum(byte[] checksum) {
        for (AccessPointUpdatePackageRecord updatePackage : updatePackages) {
            // Compares array contents, not references, so a freshly computed digest can match.
            if (Arrays.equals(updatePackage.getChecksum(), checksum)) {
                return updatePackage;
            }
        }
        return null;
    }

    /**
     * Selects the newest package for the type of the given access point that is newer than the
     * access point's version and whose required version the access point fulfils.
     *
     * @return the package, or null if no package applies
     */
    public synchronized AccessPointUpdatePackageRecord getUpdatePackage(AccessPointInfo accessPointInfo) {
        // Without a known version or type, no package is chosen.
        if (accessPointInfo.getVersion() == null || accessPointInfo.getTypeIdentifier() == null) {
            return null;
        }
        AccessPointUpdatePackageRecord selected = null;
        for (AccessPointUpdatePackageRecord updatePackage : updatePackages) {
            // A candidate must match the type, be newer than the installed version, and pass the
            // required-version check if it has one. A candidate replaces the current choice only
            // when it is newer than it, so among equal versions the first in file order stays.
            if (accessPointInfo.getTypeIdentifier().equals(updatePackage.getAccessPointType())
                    && updatePackage.getUpdateVersion().isNewer(accessPointInfo.getVersion())
                    && (updatePackage.getRequiredVersion() == null || updatePackage.getRequiredVersion().match(accessPointInfo.getVersion()))
                    && (selected == null || updatePackage.getUpdateVersion().isNewer(selected.getUpdateVersion()))) {
                selected = updatePackage;
            }
        }
        return selected;
    }

    public boolean isInitialized() {
        // The flag is volatile, so readers see it without taking the lock.
        return initialized;
    }

    /**
     * Sets the port and SSL flag the packages are served under and reloads the packages with them.
     */
    public void updateConnectionSettings(int listenPort, boolean ssl) throws DatasetException {
        // Port and flag are set under the lock, while reload is called outside it and copies both
        // values under the lock itself.
        synchronized (this) {
            this.webserverListenPort = listenPort;
            this.webserverSsl = ssl;
        }
        reload(NoTransaction.get());
    }

    public synchronized int getRecordCount(Transaction<?> transaction) {
        return updatePackages.size();
    }

    /**
     * Records come only from the directory, so store and delete leave the list unchanged.
     */
    @Override
    public void store(Collection<AccessPointUpdatePackageRecord> records, UserId user, Transaction<?> transaction) {
        return;
    }

    @Override
    public void delete(Collection<AccessPointUpdatePackageRecord> records, UserId user, Transaction<?> transaction) {
        return;
    }

    @Override
    public Abortable reload(Transaction<?> transaction) throws DatasetException {

        logger.debug("Reloading access point update packages");

        File updatePackageDirectory = new File(Config.getAccessPointUpdatePackagePath());
        // listFiles gives null when the directory is missing or cannot be read; that case is
        // handled below.
        File[] files = updatePackageDirectory.listFiles(new FileFilter() {

            @Override
            public boolean accept(File file) {
                return file.isFile() && FilenameUtils.isExtension(file.getName(), EXTENSIONS);
            }
        });

        int listenPort;
        boolean ssl;
        synchronized (this) {
            listenPort = webserverListenPort;
            ssl = webserverSsl;
        }

        // IDs follow the sorted file names, so they stay the same as long as the files do.
        long currentId = 0;
        List<AccessPointUpdatePackageRecord> updatePackages = new ArrayList<>();
        if (files != null) {
            // Sorting fixes the id order. For example, a.tgz, b.tgz and c.tgz get ids 0, 1 and 2,
            // but if b.tgz has no update.xml it gets no id and c.tgz gets 1.
            Arrays.sort(files);
            for (File file : files) {
                InputStream stream = null;
                try {
                    // Only the update.xml entry is read out of the archive; a null stream means
                    // the archive has none, and the file is skipped.
                    stream = UpdateDecompressor.untargzFile(file, "update.xml", true);
                    if (stream == null) {
                        logger.warn("No update package information found in %s", file.getName());
                        continue;
                    }
                    UpdatePackageInformation packageInformation = serializer.parsePackageInformation(stream);
                    byte[] checksum = checksum(file);
                    updatePackages.add(new AccessPointUpdatePackageRecord(currentId++, packageInformation, file, checksum, listenPort, ssl));
                } catch (Exception exc) {
                    logger.warn("Could not read update package %s: %s", file.getName(), exc.getMessage());
                    logger.logExceptionIfDebugEnabled(exc);
                } finally {
                    StreamUtils.close(stream);
                }
            }
        } else {
            logger.debug("Update package directory '%s' not found", updatePackageDirectory.getAbsolutePath());
        }

        // The new list was built unlocked and is swapped in under the lock, so synchronized
        // readers see either all old or all new packages.
        synchronized (this) {
            this.updatePackages.clear();
            this.updatePackages.addAll(updatePackages);
        }
        // The flag is set after the first swap, even when the directory was missing and the list
        // is empty.
        initialized = true;

        notifyRecordsModified(updatePackages, transaction);

        return Abortable.DO_NOTHING;
    }

    private static byte[] checksum(File file) throws IOException {
        // Computes SHA-256 over the whole file, giving 32 bytes; the stream is closed even when
        // reading fails.
        InputStream stream = new FileInputStream(file);
        try {
            return DigestUtils.sha256(stream);
        } finally {
            StreamUtils.close(stream);
        }
    }

    public void close() {
        return;
    }

}
