/*
 * Contract for reading migration data back from a package file.
 */
package at.draverel.esl.server.data;

import java.io.File;

public interface DataImporter extends DataMigration
{
    public void importData(File importPackage) throws Exception;
}
