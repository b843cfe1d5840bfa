/*
 * Captures a connection, a target directory, a list of files and upload options when constructed.
 * When exportToFtp runs, which FtpExporter.doAction triggers, it passes all of them unchanged to
 * the connection's file-list export.
 */
package at.draverel.toolkit.ftp.exporter;

import at.draverel.toolkit.ftp.Connection;

import java.io.File;
import java.util.List;

public class FileListFtpExporter extends FtpExporter {
    private final Connection connection;
    private final String directory;
    private final List<File> files;
    private final boolean zipBeforeUpload;
    private final String infos;
    private final int numberOfItems;

    public FileListFtpExporter(final Connection connection,
                               final String directory,
                               final List<File> files,
                               final boolean zipBeforeUpload,
                               final String infos,
                               final int numberOfItems) {
        this.connection = connection;
        this.directory = directory;
        this.files = files;
        this.zipBeforeUpload = zipBeforeUpload;
        this.infos = infos;
        this.numberOfItems = numberOfItems;
    }

    /**
     * Nothing is checked here, so null or empty values reach the connection as given, and any
     * exception it throws propagates to the caller.
     */
    public void exportToFtp() throws Exception {
        connection.exportFileList(directory, files, zipBeforeUpload, infos, numberOfItems);
    }
}
