/*
 * Asks the connection for a map of DOM documents from a source directory, filtered by a file name
 * pattern, and keeps that map so callers can read it after the import. importFromFtp is triggered
 * through FtpImporter.doAction, and getImportedDocuments returns null until it has run.
 */
package at.draverel.toolkit.ftp.importer;

import at.draverel.toolkit.ftp.Connection;

import java.util.Map;

import org.w3c.dom.Document;

public class DocumentFtpImporter extends FtpImporter {
    private final Connection connection;
    private final String sourceDirectory;
    private final String filenamePattern;
    private final boolean unzipAfterDownload;
    private final String infos;
    /**
     * Not final because only importFromFtp fills it; null before the first import.
     */
    private Map<String, Document> importedDocuments;

    public DocumentFtpImporter(final Connection connection,
                               final String sourceDirectory,
                               final String filenamePattern,
                               final boolean unzipAfterDownload,
                               final String infos) {
        this.connection = connection;
        this.sourceDirectory = sourceDirectory;
        this.filenamePattern = filenamePattern;
        this.unzipAfterDownload = unzipAfterDownload;
        this.infos = infos;
    }

    /**
     * Synchronized together with the getter so a reader on another thread sees the assigned map;
     * each run replaces the previous map instead of merging into it.
     */
    @Override
    public synchronized void importFromFtp() throws Exception {
        importedDocuments = connection.importDocuments(sourceDirectory, filenamePattern, unzipAfterDownload, infos);
    }

    public synchronized Map<String, Document> getImportedDocuments() {
        return importedDocuments;
    }
}
