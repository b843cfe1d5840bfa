/*
 * Entry point through which each uploader handles one uploaded file.
 */
package at.draverel.esl.admin.platform.upload;

import java.io.File;

public interface SoftwareUploadExecutor {

    void processUploadedFile(File file) throws Exception;
}
