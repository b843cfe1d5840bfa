/*
 * Fetches the repository archive from a URL string into repository.zip inside tempDirectory and
 * returns that file, failing with FileNotFoundException if nothing was written.
 */
package at.draverel.esl.persistence.maintenance.job.repository;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;

import org.apache.commons.io.FileUtils;

public class UrlArchiveRepository implements ArchiveRepository {

    private final String urlString;
    private final File tempDirectory;

    public UrlArchiveRepository(File tempDirectory, String urlString) {
        this.tempDirectory = tempDirectory;
        this.urlString = urlString;
    }

    @Override
    public File loadRepositoryFile() throws IOException {
        // A malformed URL string fails here with MalformedURLException before any file is touched.
        URL url = new URL(urlString);
        File repositoryFile = new File(tempDirectory, "repository.zip");
        // Overwrites any existing repository.zip from an earlier call.
        FileUtils.copyURLToFile(url, repositoryFile);
        if (repositoryFile.exists()) {
            return repositoryFile;
        } else {
            throw new FileNotFoundException(String.format("Could not download repository file from %s", urlString));
        }
    }

}
