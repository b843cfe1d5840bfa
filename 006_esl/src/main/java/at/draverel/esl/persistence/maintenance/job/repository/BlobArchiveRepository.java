/*
 * Downloads blob content from the storage account described by a connection string into a fixed
 * repository.zip inside tempPath, then returns that file. Storage-specific failures are rethrown
 * as IOException, so callers only see the interface's checked exception.
 */
package at.draverel.esl.persistence.maintenance.job.repository;

import at.draverel.toolkit.StreamUtils;

import com.microsoft.azure.storage.CloudStorageAccount;
import com.microsoft.azure.storage.StorageException;
import com.microsoft.azure.storage.StorageUri;
import com.microsoft.azure.storage.blob.CloudBlockBlob;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.security.InvalidKeyException;

/**
 * Implementation of {@link ArchiveRepository} that downloads a repository zip file
 * from a blob storage and prepares it for the archive.
 */
public class BlobArchiveRepository implements ArchiveRepository {

    private final File tempPath;
    private final String blobConnectionString;

    public BlobArchiveRepository(File tempPath, String blobConnectionString) {
        this.tempPath = tempPath;
        this.blobConnectionString = blobConnectionString;
    }

    @Override
    public File loadRepositoryFile() throws IOException {
        OutputStream outputStream = null;
        // The name is fixed, so each call writes over the file left by the previous one.
        File destFile = new File(tempPath, "repository.zip");
        try {
            // One parse yields both the blob service URI and the credentials, which are handed
            // together to the block blob reference below.
            CloudStorageAccount cloudStorageAccount = CloudStorageAccount.parse(blobConnectionString);
            StorageUri blobStorageUri = cloudStorageAccount.getBlobStorageUri();
            outputStream = new FileOutputStream(destFile);
            new CloudBlockBlob(blobStorageUri, cloudStorageAccount.getCredentials()).download(outputStream);
        } catch (StorageException exc) {
            throw new IOException(exc);
        } catch (InvalidKeyException exc) {
            throw new IOException(exc);
        } catch (URISyntaxException exc) {
            throw new IOException(exc);
        } finally {
            // Runs on success and failure alike; the stream is still null here if parsing or
            // credentials failed before the file was opened.
            StreamUtils.close(outputStream);
        }
        if (!destFile.exists()) {
            throw new FileNotFoundException("Error during repository download from cloud blob storage");
        }
        return destFile;
    }

}
