/*
 * Read-only dataset whose records are the hex and xml files in the configured firmware directory,
 * one record per file. The constructor runs reload once. reload scans the directory, numbers the
 * files from zero, swaps them into the shared list under the object lock and then announces them.
 * queryAll and getRecordCount read that list under the same lock. Store and delete do nothing, and
 * lookup by ID throws.
 */
package at.draverel.esl.persistence.dataset;

import at.draverel.esl.authentication.DatasetPermissions;
import at.draverel.esl.configuration.Config;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.record.AbstractDataset;
import at.draverel.esl.persistence.record.FirmwareRecord;
import at.draverel.toolkit.Abortable;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.authentication.Role;
import at.draverel.toolkit.authentication.UserId;
import at.draverel.toolkit.log.ESLLogger;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;

/**
 * This is just a dummy implementation of the Firmware dataset that lists available firmware files.
 */
public class FirmwareDataset extends AbstractDataset<FirmwareRecord> {

    static ESLLogger logger = ESLLogger.getLogger(FirmwareDataset.class);

    public static final String[] FIRMWARE_EXTENSIONS = {"hex", "xml"};

    /**
     * Shared between reload and the readers. It is changed only inside a block synchronized on
     * this, which matches the synchronized query methods.
     */
    private List<FirmwareRecord> firmwareFiles = new ArrayList<>();

    public FirmwareDataset(Map<Role, DatasetPermissions> datasetPermissions) throws DatasetException, InitializationException {
        super(FirmwareRecord.class, datasetPermissions);
        reload(NoTransaction.get());
    }

    @Override
    public FirmwareRecord queryById(long id, Transaction<?> transaction) throws DatasetException {
        throw new DatasetException("Query by ID not implemented");
    }

    @Override
    public synchronized List<FirmwareRecord> queryAll(Transaction<?> transaction) throws DatasetException {
        // Hands out a read-only copy, so callers can iterate over it while a later reload replaces
        // the contents.
        return Collections.unmodifiableList(new ArrayList<>(firmwareFiles));
    }

    public synchronized int getRecordCount(Transaction<?> transaction) {
        return firmwareFiles.size();
    }

    @Override
    public void store(Collection<FirmwareRecord> records, UserId user, Transaction<?> transaction) {
        return;
    }

    @Override
    public void delete(Collection<FirmwareRecord> records, UserId user, Transaction<?> transaction) {
        return;
    }

    @Override
    public Abortable reload(Transaction<?> transaction) throws DatasetException {

        logger.debug("Reloading firmware files");

        File firmwareDirectory = new File(Config.getFirmwarePath());
        FileFilter firmwareFileFilter = new FileFilter() {

            @Override
            public boolean accept(File file) {
                return FilenameUtils.isExtension(file.getAbsolutePath(), FIRMWARE_EXTENSIONS);
            }
        };

        // IDs restart at zero on each reload and follow the order listFiles returns, so the same
        // file can get a different ID after a reload.
        long currentFirmwareId = 0;
        List<FirmwareRecord> firmwareFiles = new ArrayList();
        // If the path is missing or is a plain file, the list stays empty, and that empty list
        // still replaces the previous contents below.
        if(firmwareDirectory.exists() && firmwareDirectory.isDirectory()) {
            for (File firmwareFile: firmwareDirectory.listFiles(firmwareFileFilter)) {
                FirmwareRecord firmware = new FirmwareRecord(currentFirmwareId++, firmwareFile.getName());
                firmwareFiles.add(firmware);
            }
        } else {
            logger.debug("Firmware directory '%s' not found", firmwareDirectory.getAbsolutePath());
        }

        // The scan runs outside the lock and only the swap is locked. Readers therefore see either
        // the old list or the new one, never a half-filled one.
        synchronized (this) {
            this.firmwareFiles.clear();
            this.firmwareFiles.addAll(firmwareFiles);
        }

        // The notification runs after the lock is released and receives the freshly built local
        // list.
        notifyRecordsModified(firmwareFiles, transaction);

        return Abortable.DO_NOTHING;
    }

    public void close() {
        return;
    }

}
