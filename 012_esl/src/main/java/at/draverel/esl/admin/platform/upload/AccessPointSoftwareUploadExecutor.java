/*
 * Checks an uploaded access point firmware file and, if it passes, asks the access point backend
 * to start a firmware update using the file's name. processUploadedFile runs validate first and
 * only then processValidatedFile. A null or missing file fails with IOException, and a file with
 * the wrong extension is deleted before the same exception is thrown.
 */
package at.draverel.esl.admin.platform.upload;

import at.draverel.esl.admin.platform.config.control.AccessPointBackendControl;
import at.draverel.esl.admin.platform.config.control.BackendControl;
import at.draverel.toolkit.log.ESLLogger;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class AccessPointSoftwareUploadExecutor implements SoftwareUploadExecutor {

    static ESLLogger logger = ESLLogger.getLogger(AccessPointSoftwareUploadExecutor.class);

    private static final String FIRMWARE_EXTENSION = "xml";

    private final AccessPointBackendControl backendControl;

    public AccessPointSoftwareUploadExecutor(AccessPointBackendControl backendControl) {
        this.backendControl = backendControl;
    }

    @Override
    public void processUploadedFile(File file) throws Exception {
        validate(file);
        processValidatedFile(file);
    }

    /**
     * The extension check repeats validate's rule. The cast means any override of
     * getBackendControl must still return an AccessPointBackendControl, or this throws
     * ClassCastException. Only the bare name is passed on, not the path.
     */
    protected void processValidatedFile(File file) throws Exception {
        if (FilenameUtils.isExtension(file.getName(), FIRMWARE_EXTENSION)) {
            logger.info("Executing firmware update");
            AccessPointBackendControl backendControl = (AccessPointBackendControl) getBackendControl();
            backendControl.initFirmwareUpdate(file.getName());
        }
    }

    protected BackendControl getBackendControl() {
        return backendControl;
    }

    private void validate(File file) throws IOException {
        if (file == null || !file.exists()) {
            throw new IOException("Firmware upload failed.");
        }

        if (!FilenameUtils.isExtension(file.getName(), FIRMWARE_EXTENSION)) {
            FileUtils.deleteQuietly(file);
            throw new IOException("Firmware upload failed (invalid file extension).");
        }
    }
}
