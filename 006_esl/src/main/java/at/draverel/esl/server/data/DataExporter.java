/*
 * Contract for writing migration data either to a package file or to an open output stream.
 */
package at.draverel.esl.server.data;

import java.io.File;
import java.io.OutputStream;

public interface DataExporter extends DataMigration
{
    void exportData(File exportPackage) throws Exception;
    void exportData(OutputStream outputStream) throws Exception;
}
