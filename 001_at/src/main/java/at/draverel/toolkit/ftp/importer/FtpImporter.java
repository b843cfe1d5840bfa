/*
 * Adapts the FtpAction contract so that running doAction on any importer simply calls its
 * importFromFtp.
 */
package at.draverel.toolkit.ftp.importer;

import at.draverel.toolkit.ftp.FtpAction;

public abstract class FtpImporter implements FtpAction {

    public void doAction() throws Exception {
        importFromFtp();
    }

    public abstract void importFromFtp() throws Exception;
}
