/*
 * Validates an uploaded software package by its extension and, on success, asks the backend to
 * install it and reboot, passing only the file name. By default only "tgz" is accepted. Subclasses
 * can supply their own extension list through the protected constructor, and validate checks
 * against that list.
 */
package at.draverel.esl.admin.platform.upload;

import at.draverel.esl.admin.platform.config.control.BackendControl;
import at.draverel.toolkit.log.ESLLogger;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class DefaultSoftwareUploadExecutor implements SoftwareUploadExecutor {

    static ESLLogger logger = ESLLogger.getLogger(DefaultSoftwareUploadExecutor.class);

    protected static String DEFAULT_EXTENSION = "tgz";

    private final BackendControl backendControl;
    private String[] extensions;

    public DefaultSoftwareUploadExecutor(BackendControl backendControl) {
        // DEFAULT_EXTENSION is read here, so the one-argument constructor fixes the list to
        // whatever that field holds at construction time.
        this(backendControl, DEFAULT_EXTENSION);
    }

    protected DefaultSoftwareUploadExecutor(BackendControl backendControl, String ... extensions) {
        this.backendControl = backendControl;
        this.extensions = extensions;
    }

    @Override
    public void processUploadedFile(File file) throws Exception {
        validate(file);
        processValidatedFile(file);
    }

    protected void processValidatedFile(File file) throws Exception {
        getBackendControl().initSoftwareUpdateAndReboot(file.getName());
    }

    private void validate(File file) throws IOException {
        if (file == null || !file.exists()) {
            throw new IOException("Software upload failed.");
        }

        // A file is accepted if its last extension equals any entry. With the default list,
        // "pkg.tgz" passes, but "pkg.tar.gz" has extension "gz" and is deleted.
        if (!FilenameUtils.isExtension(file.getName(), extensions)) {
            FileUtils.deleteQuietly(file);
            throw new IOException("Software upload failed (invalid file extension).");
        }
    }

    protected BackendControl getBackendControl() {
        return backendControl;
    }

}
