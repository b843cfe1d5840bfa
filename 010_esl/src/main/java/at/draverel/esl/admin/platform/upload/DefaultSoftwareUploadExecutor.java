/*
 * Handles an uploaded software package by validating it and then handing it on for installation.
 * Validation checks that the file exists, that its extension is allowed ("tgz" unless a subclass
 * passes others), and that UpdatePackageValidator accepts it for the current device mode. A file
 * failing the extension or package check is deleted before the exception is rethrown. Only a file
 * that passed every check reaches processValidatedFile, which by default asks BackendControl to
 * start the software update and reboot.
 */
package at.draverel.esl.admin.platform.upload;

import at.draverel.esl.admin.platform.SystemAttributes;
import at.draverel.esl.admin.platform.config.control.BackendControl;
import at.draverel.esl.update.UpdatePackageMismatchException;
import at.draverel.esl.update.UpdatePackageValidator;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.log.ESLLogger;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class DefaultSoftwareUploadExecutor implements SoftwareUploadExecutor {
    
    static ESLLogger logger = ESLLogger.getLogger(DefaultSoftwareUploadExecutor.class);
    
    /**
     * Given without a dot, because FilenameUtils.isExtension compares the text after the last dot.
     */
    protected static String DEFAULT_EXTENSION = "tgz";
    
    private final BackendControl backendControl;
    private final SystemAttributes systemAttributes;
    private final String[] extensions;
    private final UpdatePackageValidator validator;
    
    public DefaultSoftwareUploadExecutor(BackendControl backendControl, SystemAttributes systemAttributes) throws InitializationException {
        this(backendControl, systemAttributes, DEFAULT_EXTENSION);
    }
    
    /**
     * Subclasses pass their own allowed extensions; with "tgz", "update.tgz" passes but
     * "update.tar.gz" fails, as its extension is "gz".
     */
    protected DefaultSoftwareUploadExecutor(BackendControl backendControl, SystemAttributes systemAttributes, String... extensions) throws InitializationException {
        this.backendControl = backendControl;
        this.systemAttributes = systemAttributes;
        this.extensions = extensions;
        this.validator = new UpdatePackageValidator();
    }
    
    @Override
    public void processUploadedFile(File file) throws Exception {
        // validate throws on any rejection, so processValidatedFile never sees a rejected file.
        validate(file);
        processValidatedFile(file);
    }
    
    protected void processValidatedFile(File file) throws Exception {
        // Only the file name is passed on, not its path.
        getBackendControl().initSoftwareUpdateAndReboot(file.getName());
    }
    
    private void validate(File file) throws IOException, UpdatePackageMismatchException {
        // A null or missing file is rejected without deleting anything, since there is nothing to
        // delete.
        if (file == null || !file.exists()) {
            throw new IOException("Software upload failed.");
        }
        
        // check if the file has one of the allowed extensions
        if (!FilenameUtils.isExtension(file.getName(), extensions)) {
            FileUtils.deleteQuietly(file);
            throw new IOException("Software upload failed (invalid file extension).");
        }
        
        try {
            // The package is checked against the device mode, so a valid package built for another
            // mode is rejected too; both failure types delete the file and rethrow the same
            // exception, while other exception types propagate without deletion.
            validator.validatePackage(file, systemAttributes.getDeviceMode());
        } catch (IOException exc) {
            FileUtils.deleteQuietly(file);
            throw exc;
        } catch (UpdatePackageMismatchException exc) {
            FileUtils.deleteQuietly(file);
            throw exc;
        }
    }
    
    protected BackendControl getBackendControl() {
        return this.backendControl;
    }
}
