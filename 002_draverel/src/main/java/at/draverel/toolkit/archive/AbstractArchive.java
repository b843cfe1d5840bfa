package at.draverel.toolkit.archive;

import at.draverel.toolkit.StreamUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * File copying shared by the archives that hold several named entries.
 */
public abstract class AbstractArchive implements Archive {

    /**
     * Copies the file's content into the stream, which stays open for the next entry.
     */
    protected static void copyFileToOutputStream(File file, OutputStream outputStream) throws IOException {
        FileUtils.copyFile(file, outputStream);
    }

    /**
     * Writes the rest of the stream (for an archive stream: the current entry) into the file. The
     * stream stays open.
     */
    protected static void copyInputStreamToFile(InputStream inputStream, File file) throws IOException {
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            IOUtils.copy(inputStream, outputStream);
        } finally {
            StreamUtils.close(outputStream);
        }
    }

    /**
     * The file of the entry name under the directory, with its parent directories created.
     */
    protected static File newFileMakeParentDirs(File directory, String entryName) throws IOException {
        File file = new File(directory, entryName);
        File parent = file.getParentFile();
        if (!parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Could not create directory " + parent.getPath());
        }
        return file;
    }
}
