/*
 * Checks an uploaded configuration file and hands its name to the backend to start a configuration
 * update. A null or missing file fails with IOException, and a file whose extension is not
 * "config" is deleted first and then fails the same way.
 */
package at.draverel.esl.admin.platform.upload;

import at.draverel.esl.admin.platform.config.control.BackendControl;
import at.draverel.toolkit.log.ESLLogger;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class ConfigurationFileUploadExecutor implements SoftwareUploadExecutor {

    static ESLLogger logger = ESLLogger.getLogger(ConfigurationFileUploadExecutor.class);

    protected static String DEFAULT_EXTENSION = "config";

    private final BackendControl backendControl;

    public ConfigurationFileUploadExecutor(BackendControl backendControl) {
        this.backendControl = backendControl;
    }

    @Override
    public void processUploadedFile(File file) throws Exception {
        validate(file);
        processValidatedFile(file);
    }

    protected void processValidatedFile(File file) throws Exception {
        getBackendControl().initConfigurationUpdate(file.getName());
    }

    private void validate(File file) throws IOException {
        if (file == null || !file.exists()) {
            throw new IOException("Configuration upload failed.");
        }

        // Only the text after the last dot counts, so "site.config" passes, while
        // "site.config.bak" has extension "bak" and is deleted.
        if (!FilenameUtils.isExtension(file.getName(), DEFAULT_EXTENSION)) {
            FileUtils.deleteQuietly(file);
            throw new IOException("Configuration upload failed (invalid file extension).");
        }
    }

    protected BackendControl getBackendControl() {
        return backendControl;
    }
}
