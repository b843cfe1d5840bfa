/*
 * Adapts the FtpAction contract so that running doAction on any exporter simply calls its
 * exportToFtp.
 */
package at.draverel.toolkit.ftp.exporter;

import at.draverel.toolkit.ftp.FtpAction;

public abstract class FtpExporter implements FtpAction {

    public void doAction() throws Exception {
        exportToFtp();
    }

    public abstract void exportToFtp() throws Exception;
}
