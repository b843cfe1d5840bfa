/*
 * A file plus its checksum text, comparable against an expected checksum text.
 */
package at.draverel.toolkit.integritycheck;

import java.io.File;

public interface FileIntegrityEntry {
    String getChecksum();
    File getFile();
    boolean isValid(String checksum);
}
