/*
 * A command-line tool for one Azure blob container, named by CLOUD_BLOB_CONTAINER_NAME, whose
 * top-level virtual directories each hold xz-compressed tar archives; it can list, filter, upload,
 * delete and download those blobs. main picks one action from the options, and each public action
 * builds its own storage client from the connection string and wraps any failure in
 * InitializationException. The two print actions download the smallest blob of each directory into
 * the JVM temp directory. They unpack it with xz and then tar, and decompress the extracted
 * servicestatus.xml.xz. They parse its property elements into a key/value map that drives the info
 * line or the key filter. Archives are unpacked into the shared temp directory under fixed entry
 * names, so each archive overwrites files left by the one before.
 */
package at.draverel.toolkit.cloud;

import at.draverel.esl.toolkit.file.FileDeleter;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.StreamUtils;
import at.draverel.toolkit.archive.Archive;
import at.draverel.toolkit.archive.TarArchive;
import at.draverel.toolkit.archive.XzArchive;
import at.draverel.toolkit.checksum.ChecksumMismatchException;
import at.draverel.toolkit.checksum.Digest;
import at.draverel.toolkit.checksum.MD5;
import at.draverel.toolkit.xml.SerializeException;
import at.draverel.toolkit.xml.XMLToolkit;

import com.microsoft.azure.storage.CloudStorageAccount;
import com.microsoft.azure.storage.RetryExponentialRetry;
import com.microsoft.azure.storage.blob.BlobProperties;
import com.microsoft.azure.storage.blob.BlobRequestOptions;
import com.microsoft.azure.storage.blob.CloudBlob;
import com.microsoft.azure.storage.blob.CloudBlobClient;
import com.microsoft.azure.storage.blob.CloudBlobContainer;
import com.microsoft.azure.storage.blob.CloudBlobDirectory;
import com.microsoft.azure.storage.blob.CloudBlockBlob;
import com.microsoft.azure.storage.blob.ListBlobItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import joptsimple.OptionParser;
import joptsimple.OptionSet;
import joptsimple.OptionSpec;

import org.apache.commons.io.FilenameUtils;
import org.joda.time.DateTime;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AzureManager {

    /**
     * Options are tested in a fixed order and only the first match runs, so "--print --store x"
     * prints and uploads nothing. download and downloadAll also need downloadDirectory; without it
     * the call falls through to the help text.
     */
    public static void main(final String[] args) throws InitializationException, IOException {
        final AzureManager azureManager = new AzureManager();

        OptionParser optionParser = new OptionParser();
        final OptionSpec<Void> print = optionParser.accepts("print");
        final OptionSpec<String> printSystemSerial = optionParser.accepts("printSystemSerial").withRequiredArg().ofType(String.class);
        final OptionSpec<String> printDatabaseId = optionParser.accepts("printDatabaseId").withRequiredArg().ofType(String.class);

        final OptionSpec<String> storeFilename = optionParser.accepts("store").withRequiredArg().ofType(String.class);

        final OptionSpec<String> deleteFilename = optionParser.accepts("delete").withRequiredArg().ofType(String.class);
        // A plain flag with no argument; delete removes nothing unless it is given.
        final OptionSpec<Void> really = optionParser.accepts("really");

        final OptionSpec<String> downloadFilename = optionParser.accepts("download").withRequiredArg().ofType(String.class);
        final OptionSpec<Void> downloadAll = optionParser.accepts("downloadAll");
        final OptionSpec<String> downloadDirectory = optionParser.accepts("downloadDirectory").withRequiredArg().ofType(String.class);

        // An unknown option or a missing option argument makes parse throw before any action runs.
        OptionSet options = optionParser.parse(args);
        if (options.has(print)) {
            // showInfo is true, so each directory also gets the line of fields read from its
            // service status.
            azureManager.printCloudContent(System.out, true);
        } else if (options.has(printSystemSerial)) {
            String systemSerial = options.valueOf(printSystemSerial);
            // The value is compared with the property whose key attribute is "system-serial" in
            // each directory's service status.
            azureManager.printCloudContentOfKey(System.out, "system-serial", systemSerial);
        } else if (options.has(printDatabaseId)) {
            String databaseId = options.valueOf(printDatabaseId);
            azureManager.printCloudContentOfKey(System.out, "database-id", databaseId);
        } else if (options.has(storeFilename)) {
            String filename = options.valueOf(storeFilename);
            azureManager.store(new File(filename));
        } else if (options.has(deleteFilename)) {
            String filename = options.valueOf(deleteFilename);
            // The filename is matched as a substring of full blob names, not as an exact name.
            azureManager.delete(filename, options.has(really));
        } else if (options.has(downloadFilename) && options.has(downloadDirectory)) {
            String filename = options.valueOf(downloadFilename);
            String directory = options.valueOf(downloadDirectory);
            azureManager.download(filename, new File(directory));
        } else if (options.has(downloadAll) && options.has(downloadDirectory)) {
            String directory = options.valueOf(downloadDirectory);
            azureManager.downloadAll(new File(directory));
        } else {
            // Reached with no recognised action, or with download/downloadAll but no
            // downloadDirectory.
            System.err.println("Invalid arguments");
            optionParser.printHelpOn(System.err);
        }

    }

    /**
     * Used only when the azure.connectionString system property is unset; every endpoint is given
     * explicitly rather than derived from the account name.
     */
    private static final String CLOUD_BLOB_CONNECTION_STRING = "DefaultEndpointsProtocol=https;" +
            "AccountName=sampleaccount;AccountKey=<ACCOUNT_KEY>;" +
            "BlobEndpoint=https://blob.sampleaccount.example/;" +
            "TableEndpoint=https://table.sampleaccount.example/;" +
            "QueueEndpoint=https://queue.sampleaccount.example/;" +
            "FileEndpoint=https://file.sampleaccount.example/";

    /**
     * The setting that replaces the connection string of the storage account above, e.g. one of
     * a storage emulator on this machine.
     */
    private static final String CONNECTION_STRING_PROPERTY = "azure.connectionString";

    /**
     * Every operation works inside this container and walks its top-level directories only.
     */
    private static final String CLOUD_BLOB_CONTAINER_NAME = "upload";

    /**
     * Read once in the constructor, so changing the system property later has no effect on an
     * existing instance.
     */
    private final String storageConnectionString;
    private final String containerName;

    public AzureManager() {
        storageConnectionString = System.getProperty(CONNECTION_STRING_PROPERTY, CLOUD_BLOB_CONNECTION_STRING);
        containerName = CLOUD_BLOB_CONTAINER_NAME;
    }

    /**
     * Prints every top-level directory with the size of each item in it, and the service-status
     * fields of its smallest blob when showInfo is set, then totals for archives, size and bytes
     * downloaded.
     */
    public void printCloudContent(final OutputStream outputStream, final boolean showInfo) throws InitializationException {
        try {
            // Retrieve storage account from connection-string.
            final CloudStorageAccount storageAccount = CloudStorageAccount.parse(storageConnectionString);

            // Create the blob client.
            final CloudBlobClient blobClient = storageAccount.createCloudBlobClient();

            final CloudBlobContainer upload = blobClient.getContainerReference(containerName);

            // A default (non-flat) listing splits names at '/', so it returns virtual directories
            // plus blobs at the root; root blobs are skipped by the instanceof test below.
            final Iterable<ListBlobItem> blobs = upload.listBlobs();
            final Iterable<CloudBlobContainer> containers = upload.listContainers();
            final PrintStream printStream = new PrintStream(outputStream);
            for (CloudBlobContainer container : containers) {
                printStream.println("container: " + container.getUri());
            }

            int directories = 0;
            int totalArchives = 0;
            long totalSize = 0L;
            long totalBytesDownloaded = 0L;
            for (ListBlobItem blob : blobs) {
                if (blob instanceof CloudBlobDirectory) {
                    directories++;
                    printStream.println("directory: " + blob.getUri());
                    final Iterable<ListBlobItem> listBlobs = ((CloudBlobDirectory) blob).listBlobs();
                    Iterator<ListBlobItem> iterator = listBlobs.iterator();
                    int numberOfFiles = 0;
                    // Long.MAX_VALUE lets the first blob always win; minBlob stays null if the
                    // directory yields no CloudBlob, and then nothing is downloaded.
                    long minLength = Long.MAX_VALUE;
                    CloudBlob minBlob = null;
                    while (iterator.hasNext()) {
                        ListBlobItem next = iterator.next();
                        // Stays 0 for items that are not blobs, such as nested directories, so
                        // they print as 0.00 MB yet still count as archives.
                        long length = 0L;
                        if (next instanceof CloudBlob) {
                            BlobProperties properties = ((CloudBlob) next).getProperties();
                            length = properties.getLength();
                            totalSize += length;
                            // Strict less-than keeps the first of several equally small blobs.
                            if (length < minLength) {
                                minLength = length;
                                minBlob = (CloudBlob) next;
                            }
                        }
                        // Example: item 3 of 3145728 bytes prints as "  3: <uri>       3.00 MB".
                        printStream.println(String.format("      %3d: %s %10.2f MB", ++numberOfFiles, next.getUri(), length / 1024.0 / 1024.0));
                    }
                    totalArchives += numberOfFiles;

                    if(minBlob != null) {
                        String name = minBlob.getName();

                        String dir = System.getProperty("java.io.tmpdir");
                        // The blob name carries its directory prefix, so it contains '/'; the
                        // substring keeps that leading slash, e.g. "dirA/x.tar.xz" becomes
                        // "/x.tar.xz", and File(dir, ...) still places it under dir.
                        File tmpFile = new File(dir, name.substring(name.lastIndexOf("/")));
                        FileOutputStream outStream = null;
                        try {
                            outStream = new FileOutputStream(tmpFile);
                            minBlob.download(outStream);
                            // Counts the length from the listing's properties, not the bytes
                            // actually written.
                            totalBytesDownloaded += minLength;
                        } finally {
                            // Closed before parsing so the whole download is on disk when the
                            // archive is read.
                            StreamUtils.close(outStream);
                        }

                        Map<String, String> status = getServiceStatusProperties(tmpFile);
                        // Only the downloaded copy is removed here; the decompressed tar is
                        // removed inside getServiceStatusProperties.
                        FileDeleter.deleteFile(tmpFile);
                        if(showInfo) {
                            // A key absent from the status map prints as "null".
                            printStream.println(String.format("           %s, %s, %s, %s, %s", status.get("licensed-customer"), status.get("hostname"), status.get("ip-address"), status.get("mac-address"), status.get("system-serial")));
                        }
                    }
                }
            }
            // Plural endings follow the counts: 1 gives "1 archive in 1 directory", 2 gives "2
            // archives in 2 directories".
            printStream.println(String.format("%n%s: %d archive%s in %d director%s", DateTime.now(), totalArchives, totalArchives == 1 ? "" : "s", directories, directories == 1 ? "y" : "ies"));
            printStream.println(String.format("Total size: %.2f MB", totalSize /1024.0/1024.0));
            // Example: 2048 bytes print as "2.00 KB" and "0.00 MB".
            printStream.println(String.format("downloaded %d Bytes (%.2f KB) (%.2f MB)", totalBytesDownloaded, totalBytesDownloaded / 1024.0, (totalBytesDownloaded / 1024.0) / 1024.0));
        } catch (final Exception exception) {
            // Any failure, whether storage, I/O, parsing or a runtime error, ends the whole
            // listing as an InitializationException.
            throw new InitializationException(exception);
        }
    }

    /**
     * For each top-level directory, reads the service status of its smallest blob and prints the
     * directory's blobs only when the property under key equals value. Objects.equals also lets a
     * null value match directories whose status lacks the key.
     */
    public void printCloudContentOfKey(final OutputStream outputStream, final String key, final String value) throws InitializationException {
        try {
            // Retrieve storage account from connection-string.
            final CloudStorageAccount storageAccount = CloudStorageAccount.parse(storageConnectionString);

            // Create the blob client.
            final CloudBlobClient blobClient = storageAccount.createCloudBlobClient();

            final CloudBlobContainer upload = blobClient.getContainerReference(containerName);

            final Iterable<ListBlobItem> blobs = upload.listBlobs();
            final PrintStream printStream = new PrintStream(outputStream);
            for (ListBlobItem blob : blobs) {
                if (blob instanceof CloudBlobDirectory) {
                    final Iterable<ListBlobItem> listBlobs = ((CloudBlobDirectory) blob).listBlobs();
                    Iterator<ListBlobItem> iterator = listBlobs.iterator();

                    // This consumes the iterator, which is why the listing is requested again
                    // before printing.
                    ListBlobItem minBlob = getSmallestBlob(iterator);

                    String name = ((CloudBlob) minBlob).getName();

                    String dir = System.getProperty("java.io.tmpdir");
                    // Same temp-file naming as in printCloudContent: the leading slash of the last
                    // name segment is kept.
                    File tmpFile = new File(dir, name.substring(name.lastIndexOf("/")));
                    FileOutputStream outStream = null;
                    try {
                        outStream = new FileOutputStream(tmpFile);
                        ((CloudBlob) minBlob).download(outStream);
                    } finally {
                        StreamUtils.close(outStream);
                    }

                    Map<String, String> status = getServiceStatusProperties(tmpFile);
                    FileDeleter.deleteFile(tmpFile);

                    if (Objects.equals(status.get(key), value)) {
                        // A fresh listing is taken because the first iterator was used up by
                        // getSmallestBlob.
                        printContentOfDirectory(((CloudBlobDirectory) blob).listBlobs().iterator(), printStream);
                    }
                }
            }
        } catch (final Exception exception) {
            throw new InitializationException(exception);
        }
    }

    /**
     * Prints each item as "name - lastModified" with Date.toString, so times appear in the JVM's
     * default time zone. Every item is cast to CloudBlob, so the iterator must yield only blobs; a
     * nested directory item throws ClassCastException.
     */
    public void printContentOfDirectory(final Iterator<ListBlobItem> iterator, final PrintStream printStream) throws URISyntaxException {
        while (iterator.hasNext()) {
            ListBlobItem next = iterator.next();
            BlobProperties properties = ((CloudBlob) next).getProperties();
            Date lastModified = properties.getLastModified();
            String name = ((CloudBlob) next).getName();
            printStream.println(String.format("%s - %s", name, lastModified.toString()));
        }
    }

    /**
     * Uploads the file into the container's "temp" directory under its own file name; an existing
     * blob with that name is replaced.
     */
    public void store(final File file) throws InitializationException {
        try {
            final BlobRequestOptions blobRequestOptions = new BlobRequestOptions();
            // Files up to 1 MB go in a single put request, larger ones are sent as blocks.
            blobRequestOptions.setSingleBlobPutThresholdInBytes(1024*1024);
            // Blocks are uploaded one at a time rather than in parallel.
            blobRequestOptions.setConcurrentRequestCount(1);
            blobRequestOptions.setRetryPolicyFactory(new RetryExponentialRetry(0, 2, 2,1));
            final CloudStorageAccount storageAccount = CloudStorageAccount.parse(storageConnectionString);

            // Create the blob client.
            final CloudBlobClient blobClient = storageAccount.createCloudBlobClient();
            // Set as the client default, so the threshold, concurrency and retry settings apply to
            // every request made through this client.
            blobClient.setDefaultRequestOptions(blobRequestOptions);

            final CloudBlobContainer container = blobClient.getContainerReference(containerName);
            final CloudBlobDirectory directoryReference = container.getDirectoryReference("temp");

            final CloudBlockBlob blob = directoryReference.getBlockBlobReference(String.format("%s", file.getName()));
            // Block size for larger files; a 1.5 MB file is sent as 1536 / 256 = 6 blocks.
            blob.setStreamWriteSizeInBytes(256*1024);
            blob.uploadFromFile(file.getAbsolutePath());
        } catch (final Exception exception) {
            throw new InitializationException(exception);
        }
    }

    /**
     * Passes really = false, so this overload never deletes anything.
     */
    public void delete(final String filename) throws InitializationException {
        delete(filename, false);
    }

    /**
     * Deletes every blob in any top-level directory whose full name contains filename. For
     * example, "abc" matches both "d1/abc.tar.xz" and "d2/xabcx", and an empty filename matches
     * every blob.
     */
    public void delete(final String filename, final boolean really) throws InitializationException {
        try {
            if (really) {
                // Retrieve storage account from connection-string.
                final CloudStorageAccount storageAccount = CloudStorageAccount.parse(storageConnectionString);

                // Create the blob client.
                final CloudBlobClient blobClient = storageAccount.createCloudBlobClient();

                final CloudBlobContainer upload = blobClient.getContainerReference(containerName);

                final Iterable<ListBlobItem> blobs = upload.listBlobs();
                for (final ListBlobItem blob : blobs) {
                    if (blob instanceof CloudBlobDirectory) {
                        final Iterable<ListBlobItem> listBlobs = ((CloudBlobDirectory) blob).listBlobs();
                        Iterator<ListBlobItem> iterator = listBlobs.iterator();
                        while (iterator.hasNext()) {
                            ListBlobItem next = iterator.next();
                            if (next instanceof CloudBlob) {
                                // getName includes the directory prefix, so filename can also
                                // match the directory part.
                                if (((CloudBlob) next).getName().contains(filename)) {
                                    ((CloudBlob) next).delete();
                                }
                            }
                        }
                    }
                }
            }
        } catch (final Exception exception) {
            throw new InitializationException(exception);
        }
    }

    /**
     * Writes every blob whose full name contains filename straight into downloadDirectory under
     * its last name segment. Matches from different directories with the same last segment
     * overwrite each other, and the later one in listing order wins.
     */
    public void download(final String filename, final File downloadDirectory) throws InitializationException {
        try {
            // Retrieve storage account from connection-string.
            final CloudStorageAccount storageAccount = CloudStorageAccount.parse(storageConnectionString);

            // Create the blob client.
            final CloudBlobClient blobClient = storageAccount.createCloudBlobClient();

            final CloudBlobContainer upload = blobClient.getContainerReference(containerName);

            final Iterable<ListBlobItem> blobs = upload.listBlobs();
            for (final ListBlobItem blob : blobs) {
                if (blob instanceof CloudBlobDirectory) {
                    final Iterable<ListBlobItem> listBlobs = ((CloudBlobDirectory) blob).listBlobs();
                    Iterator<ListBlobItem> iterator = listBlobs.iterator();
                    while (iterator.hasNext()) {
                        ListBlobItem next = iterator.next();
                        if (next instanceof CloudBlob) {
                            if (((CloudBlob) next).getName().contains(filename)) {
                                FileOutputStream outStream = null;
                                try {
                                    String name = ((CloudBlob) next).getName();
                                    // downloadDirectory must already exist; otherwise
                                    // FileOutputStream throws FileNotFoundException for this blob.
                                    outStream = new FileOutputStream(new File(downloadDirectory, name.substring(name.lastIndexOf('/'))));
                                    ((CloudBlob) next).download(outStream);
                                } catch(FileNotFoundException exception) {
                                    exception.printStackTrace();
                                } finally {
                                    StreamUtils.close(outStream);
                                }
                            }
                        }
                    }
                }
            }
        } catch(final Exception exception) {
            throw new InitializationException(exception);
        }
    }

    /**
     * Mirrors the container's layout below downloadDirectory, e.g. blob "dirA/x.tar.xz" becomes
     * downloadDirectory/dirA/x.tar.xz.
     */
    public void downloadAll(final File downloadDirectory) throws InitializationException {
        try {
            // Retrieve storage account from connection-string.
            final CloudStorageAccount storageAccount = CloudStorageAccount.parse(storageConnectionString);

            // Create the blob client.
            final CloudBlobClient blobClient = storageAccount.createCloudBlobClient();

            final CloudBlobContainer upload = blobClient.getContainerReference(containerName);

            final Iterable<ListBlobItem> blobs = upload.listBlobs();
            for (final ListBlobItem blob : blobs) {
                if (blob instanceof CloudBlobDirectory) {
                    final Iterable<ListBlobItem> listBlobs = ((CloudBlobDirectory) blob).listBlobs();
                    Iterator<ListBlobItem> iterator = listBlobs.iterator();
                    while (iterator.hasNext()) {
                        ListBlobItem next = iterator.next();
                        if (next instanceof CloudBlob) {
                            FileOutputStream outStream = null;
                            try {
                                String name = ((CloudBlob) next).getName();
                                // Only the first two '/'-separated segments are used, the
                                // directory and the file name.
                                String[] split = name.split("/");
                                // Both segments are checked so that names such as ".." cannot
                                // place files outside downloadDirectory.
                                File newDir = resolveInside(downloadDirectory, split[0]);
                                File target = resolveInside(newDir, split[1]);
                                // Checks the combined path as well; only a possible exception
                                // matters, the result is not kept.
                                resolveInside(downloadDirectory, split[0] + File.separator + split[1]);
                                // mkdirs also creates downloadDirectory itself if it is missing.
                                newDir.mkdirs();
                                outStream = new FileOutputStream(target);
                                ((CloudBlob) next).download(outStream);
                            } catch(FileNotFoundException exception) {
                                exception.printStackTrace();
                            } finally {
                                StreamUtils.close(outStream);
                            }
                        }
                    }
                }
            }
        } catch(final Exception exception) {
            throw new InitializationException(exception);
        }
    }

    /**
     * Compares canonical paths, so ".." and symbolic links are resolved first. Path.startsWith
     * compares whole name elements, so "/dl-other/x" is not inside "/dl", and a child of "." that
     * resolves to the base itself passes. The failure is a FileNotFoundException, so it is caught
     * like a target that cannot be opened.
     */
    private static File resolveInside(final File baseDirectory, final String child) throws IOException {
        final File resolved = new File(baseDirectory, child);
        if (!resolved.getCanonicalFile().toPath().startsWith(baseDirectory.getCanonicalFile().toPath())) {
            throw new FileNotFoundException(String.format("%s is outside of %s", child, baseDirectory));
        }
        return resolved;
    }

    /**
     * Writes the xz-decompressed content to the temp dir under the name without its last
     * extension, e.g. "a.tar.xz" becomes "a.tar". On failure the error is printed and null is
     * returned.
     */
    private File decompressArchive(final File compressedArchive) {
        final Archive archive = new XzArchive();
        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;
        // Lands in the shared temp directory, so decompressing two archives with the same name
        // overwrites the earlier result.
        File decompressedFile = new File(System.getProperty("java.io.tmpdir"), FilenameUtils.removeExtension(compressedArchive.getName()));
        try {
            // The return value does not matter; FileOutputStream truncates an existing file
            // anyway.
            decompressedFile.createNewFile();
            fileInputStream = new FileInputStream(compressedArchive);
            fileOutputStream = new FileOutputStream(decompressedFile);
            archive.readStreamFromArchive(fileInputStream, fileOutputStream);
        } catch (Exception exception) {
            System.err.println(String.format("Could not decompress archive: %s", exception.getMessage()));
            exception.printStackTrace();
            return null;
        } finally {
            // Both streams are closed on success and on failure, output first.
            StreamUtils.close(fileOutputStream);
            StreamUtils.close(fileInputStream);
        }
        return decompressedFile;
    }

    /**
     * For each ".tar.xz" file in folder, decompresses it, untars it into the temp directory and
     * verifies the md5sum.txt it contains. A null, missing or non-directory folder does nothing,
     * and archives that fail to decompress are skipped.
     */
    public void validateArchiveFiles(final File folder) {
        if(folder != null && folder.exists() && folder.isDirectory()) {
            Digest md5 = null;
            try {
                md5 = new MD5();
            } catch(NoSuchAlgorithmException exception) {
                System.err.println(exception.getMessage());
                exception.printStackTrace();
            }
            File[] archives = folder.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    // The suffix test is case-sensitive, so "X.TAR.XZ" is not picked up.
                    return name.endsWith(".tar.xz");
                }
            });
            for(File file : archives) {
                File decompressArchive = decompressArchive(file);
                if (decompressArchive == null) {
                    continue;
                }
                String dir = System.getProperty("java.io.tmpdir");
                // Each archive unpacks into the same temp directory, so md5sum.txt is checked
                // right after extraction, before the next archive overwrites it.
                TarArchive.untarFiles(decompressArchive, new File(dir));
                File md5File = new File(dir, "md5sum.txt");
                try {
                    md5.verfiyChecksums(md5File);
                } catch(ChecksumMismatchException exception) {
                    System.err.println(exception.getMessage());
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Collects every property element anywhere below the root, in document order, as key attribute
     * mapped to text content; with duplicate keys the later element wins.
     */
    private Map<String, String> parseServiceStatusProperties(final InputStream xmlInputStream) throws SerializeException, InitializationException {
        final Element root = new XMLToolkit().getDocumentRootFromInputStream(xmlInputStream);

        final Map<String, String> serviceStatusProperties = new HashMap<>();
        final NodeList properties = root.getElementsByTagName("property");
        for (int i = 0; i < properties.getLength(); i++) {
            // getElementsByTagName returns only elements, so the cast holds.
            final Element propertyElement = (Element) properties.item(i);
            final String key = propertyElement.getAttribute("key");
            final String value = propertyElement.getTextContent();
            serviceStatusProperties.put(key, value);
        }

        return serviceStatusProperties;
    }

    /**
     * Two-stage unpacking: the archive is xz-decompressed to a tar, the tar is extracted into the
     * temp directory, and the servicestatus.xml.xz found there is decompressed again and parsed. A
     * failure in either decompression is raised as FileNotFoundException naming the file that
     * could not be read.
     */
    private Map<String, String> getServiceStatusProperties(final File archiveFile) throws FileNotFoundException, SerializeException, InitializationException {
        Map<String, String> serviceStatusProperties = null;

        String dir = System.getProperty("java.io.tmpdir");
        File decompressArchive = null;
        InputStream inputStream = null;

        try {
            decompressArchive = decompressArchive(archiveFile);
            if (decompressArchive == null) {
                // decompressArchive signals failure with null rather than an exception, so the
                // null is turned into one here.
                throw new FileNotFoundException(archiveFile.getPath());
            }
            TarArchive.untarFiles(decompressArchive, new File(dir));
            // A fixed name in the temp directory, expected among the tar entries just extracted;
            // each archive overwrites the one before.
            File file = new File(dir, "servicestatus.xml.xz");
            File servicestatus = decompressArchive(file);
            if (servicestatus == null) {
                throw new FileNotFoundException(file.getPath());
            }
            inputStream = new FileInputStream(servicestatus);
            serviceStatusProperties = parseServiceStatusProperties(inputStream);
        } finally {
            StreamUtils.close(inputStream);
            FileDeleter.deleteFile(decompressArchive);
        }

        return serviceStatusProperties;
    }

    /**
     * Returns the first CloudBlob with the smallest length, or null when the iterator yields no
     * blob; other items are ignored and the iterator is used up. Example: lengths 5, 3, 3 return
     * the second item.
     */
    private ListBlobItem getSmallestBlob(final Iterator<ListBlobItem> iterator) {
        long minLength = Long.MAX_VALUE;
        CloudBlob blob = null;
        while (iterator.hasNext()) {
            ListBlobItem next = iterator.next();
            long length = 0L;
            if (next instanceof CloudBlob) {
                BlobProperties properties = ((CloudBlob) next).getProperties();
                length = properties.getLength();
                if (length < minLength) {
                    minLength = length;
                    blob = (CloudBlob) next;
                }
            }
        }

        return blob;
    }

}
