/*
 * Deletes regular files without throwing. If a plain delete fails, it waits and tries once more
 * with FileUtils.forceDelete, and a final failure only logs a warning.
 */
package at.draverel.esl.toolkit.file;

import at.draverel.toolkit.log.ESLLogger;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

import org.apache.commons.io.FileUtils;

public class FileDeleter {

    static ESLLogger logger = ESLLogger.getLogger(FileDeleter.class);

    public static void deleteFile(File file) {
        // Null references, paths that do not exist and directories are skipped silently.
        if (file != null && file.exists() && !file.isDirectory()) {
            if (!file.delete()) {
                doDeleteWorkaround(file);
            }
        }
    }

    public static void deleteFiles(Collection<File> files) {
        for (File file : files) {
            deleteFile(file);
        }
    }

    private static void doDeleteWorkaround(File file) {
        try {
            // System.gc() is only a request to the JVM. After the 500 ms pause, forceDelete throws
            // IOException if the file still cannot be removed.
            System.gc();
            Thread.sleep(500);
            FileUtils.forceDelete(file);
        } catch (InterruptedException exception) {
            // Restores the interrupt flag. The forced delete is skipped in this case.
            Thread.currentThread().interrupt();
            logger.warn("Could not delete file %s", file.getName());
            logger.logExceptionIfDebugEnabled(exception);
        } catch (IOException exception) {
            logger.warn("Could not delete file %s", file.getName());
            logger.logExceptionIfDebugEnabled(exception);
        }
    }
}
