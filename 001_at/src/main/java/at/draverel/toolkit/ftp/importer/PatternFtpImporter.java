/*
 * Delegates to the connection to import files whose names match a pattern from a source directory
 * into a destination directory. It passes flags for unzipping, skipping equal files and deleting
 * after import. The count that the connection returns is stored and can be read through
 * getImportedFiles once importFromFtp has run.
 */
package at.draverel.toolkit.ftp.importer;

import at.draverel.toolkit.ftp.Connection;

public class PatternFtpImporter extends FtpImporter {
    private final Connection connection;
    private final String sourceDirectory;
    private final String filenamePattern;
    private final String destinationDirectory;
    private final boolean unzipAfterDownload;
    private final boolean skipEqualFiles;
    private final boolean deleteFilesAfterImport;
    /**
     * Holds the count from the latest import only; because it starts at 0, reading it before any
     * import gives zero.
     */
    private int importedFiles = 0;

    public PatternFtpImporter(final Connection connection,
                              final String sourceDirectory,
                              final String filenamePattern,
                              final String destinationDirectory,
                              final boolean unzipAfterDownload,
                              final boolean skipEqualFiles,
                              final boolean deleteFilesAfterImport) {
        this.connection = connection;
        this.sourceDirectory = sourceDirectory;
        this.filenamePattern = filenamePattern;
        this.destinationDirectory = destinationDirectory;
        this.unzipAfterDownload = unzipAfterDownload;
        this.skipEqualFiles = skipEqualFiles;
        this.deleteFilesAfterImport = deleteFilesAfterImport;
    }

    /**
     * Synchronized together with the getter so other threads see the count written here; a second
     * run overwrites the first count instead of adding to it.
     */
    public synchronized void importFromFtp() throws Exception {
        importedFiles = connection.importFiles(sourceDirectory, filenamePattern,
                destinationDirectory, unzipAfterDownload, skipEqualFiles, deleteFilesAfterImport);
    }

    public synchronized int getImportedFiles() {
        return importedFiles;
    }
}
