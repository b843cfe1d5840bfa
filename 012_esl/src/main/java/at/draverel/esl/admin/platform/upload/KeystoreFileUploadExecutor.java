/*
 * Validates an uploaded keystore file and passes its absolute path to the appliance backend to
 * start a keystore update. Files with extensions other than "jks" or "keystore" are deleted before
 * the IOException is thrown, while a null or missing file fails without any deletion.
 */
package at.draverel.esl.admin.platform.upload;

import at.draverel.esl.admin.platform.config.control.DefaultApplianceBackendControl;
import at.draverel.toolkit.log.ESLLogger;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class KeystoreFileUploadExecutor implements SoftwareUploadExecutor {

    static ESLLogger logger = ESLLogger.getLogger(KeystoreFileUploadExecutor.class);

    protected static String[] DEFAULT_EXTENSIONS = new String[]{"jks", "keystore"};

    private final DefaultApplianceBackendControl backendControl;

    public KeystoreFileUploadExecutor(DefaultApplianceBackendControl backendControl) {
        this.backendControl = backendControl;
    }

    @Override
    public void processUploadedFile(File file) throws Exception {
        validate(file);
        processValidatedFile(file);
    }

    protected void processValidatedFile(File file) throws Exception {
        // Unlike the other upload executors here, this passes the full path rather than only the
        // name.
        backendControl.initKeyStoreUpdate(file.getAbsolutePath());
    }

    private void validate(File file) throws IOException {
        if (file == null || !file.exists()) {
            throw new IOException("Keystore upload failed.");
        }

        if (!FilenameUtils.isExtension(file.getName(), DEFAULT_EXTENSIONS)) {
            FileUtils.deleteQuietly(file);
            throw new IOException("Keystore upload failed (invalid file extension).");
        }
    }

}
