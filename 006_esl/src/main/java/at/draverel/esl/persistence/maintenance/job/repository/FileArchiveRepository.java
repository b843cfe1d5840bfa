package at.draverel.esl.persistence.maintenance.job.repository;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * Implementation of {@link ArchiveRepository} that reads a repository zip file
 * from a mounted drive and prepares it for the archive.
 */
public class FileArchiveRepository implements ArchiveRepository {

    private final File localFilePath;
    private final File tempPath;

    public FileArchiveRepository(File tempPath, File localFilePath) {
        this.tempPath = tempPath;
        this.localFilePath = localFilePath;
    }

    @Override
    public File loadRepositoryFile() throws IOException {
        // ensure temp path exists
        if (!tempPath.exists()) {
            // mkdirs also creates missing parent directories, so copyFile has a target directory.
            tempPath.mkdirs();
        }
        // A directory at the source path is treated the same as a missing file.
        if (!localFilePath.exists() || localFilePath.isDirectory()) {
            // Only the file name goes into the message, not the full path.
            throw new FileNotFoundException(String.format("Repository source file not found: %s", localFilePath.getName()));
        }
        File destFile = new File(tempPath, "repository.zip");
        // remove destFile if it already exists
        if (destFile.exists()) {
            // Removes a copy left over from an earlier call; deleteQuietly never throws.
            FileUtils.deleteQuietly(destFile);
        }
        // copyFile throws IOException if the copy fails.
        FileUtils.copyFile(localFilePath, destFile);
        if (!destFile.exists()) {
            throw new FileNotFoundException(String.format("Repository file not found: %s", localFilePath.getName()));
        }
        return destFile;
    }
}
