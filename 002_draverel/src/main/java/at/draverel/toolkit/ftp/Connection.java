/*
 * Sends a local file to a remote target under a given name.
 */
package at.draverel.toolkit.ftp;

import java.io.File;

public interface Connection
{
    void export(String filename, File file) throws FtpException;

}
