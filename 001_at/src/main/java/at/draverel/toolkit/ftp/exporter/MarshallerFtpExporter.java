/*
 * Holds a JAXB marshaller and the object to marshal, together with a target directory, file name
 * and upload options. It hands them to the connection's marshaller export when exportToFtp runs,
 * which FtpExporter.doAction calls.
 */
package at.draverel.toolkit.ftp.exporter;

import at.draverel.toolkit.ftp.Connection;

import javax.xml.bind.Marshaller;

public class MarshallerFtpExporter extends FtpExporter {
    private final Connection connection;
    private final String directory;
    private final String filename;
    private final Marshaller marshaller;
    private final Object jaxbObject;
    private final boolean zipBeforeUpload;
    private final String infos;

    public MarshallerFtpExporter(final Connection connection,
                                 final String directory,
                                 final String filename,
                                 final Marshaller marshaller,
                                 final Object jaxbObject,
                                 final boolean zipBeforeUpload,
                                 final String infos) {
        this.connection = connection;
        this.directory = directory;
        this.filename = filename;
        this.marshaller = marshaller;
        this.jaxbObject = jaxbObject;
        this.zipBeforeUpload = zipBeforeUpload;
        this.infos = infos;
    }

    /**
     * The object is only referenced here, not marshalled, so the connection receives whatever
     * state it has at call time; exceptions propagate unchanged.
     */
    public void exportToFtp() throws Exception {
        connection.exportMarshaller(directory, filename, marshaller, jaxbObject, zipBeforeUpload, infos);
    }
}
