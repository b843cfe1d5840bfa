/*
 * Checks that an update package is meant for this device's mode before it is used. It extracts the
 * update.xml entry from the archive, parses it into UpdatePackageInformation with a serializer
 * built once per validator, and compares the device mode. The stream is closed on every path.
 */
package at.draverel.esl.update;

import at.draverel.esl.admin.platform.config.DeviceMode;
import at.draverel.esl.xml.UpdatePackageXMLSerializer;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.StreamUtils;
import at.draverel.toolkit.file.UpdateDecompressor;
import at.draverel.toolkit.xml.SerializeException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class UpdatePackageValidator {
    private final UpdatePackageXMLSerializer serializer;

    public UpdatePackageValidator() throws InitializationException {
        serializer = new UpdatePackageXMLSerializer();
    }

    /**
     * Reads the update.xml entry of the package and requires its device mode to match
     * expectedDeviceMode. A mismatch is thrown as UpdatePackageMismatchException, every other failure as IOException.
     */
    public void validatePackage(File updatePackage, DeviceMode expectedDeviceMode) throws UpdatePackageMismatchException, IOException {
        InputStream stream = null;
        try {
            // A null result means the archive has no update.xml entry, and that is reported as an
            // IOException, not as a mismatch.
            stream = UpdateDecompressor.untargzFile(updatePackage, "update.xml",false);
            if (stream == null) {
                throw new IOException("No update package information found");
            }
            UpdatePackageInformation packageInformation = serializer.parsePackageInformation(stream);
            // Unparsable-to-null information, a missing device mode and a different device mode
            // all give the same mismatch error.
            if (packageInformation == null || !packageInformation.hasDeviceMode() || packageInformation.getDeviceMode() != expectedDeviceMode) {
                throw new UpdatePackageMismatchException("The update package does not contain an update for this device type");
            }
        }
        catch (SerializeException exc) {
            // Wrapping the parse failure keeps the method's thrown types to the two it declares.
            throw new IOException(exc);
        }
        finally {
            // The stream is still null if untargzFile throws or returns null, so the close call
            // receives null in those cases.
            StreamUtils.close(stream);
        }
    }
}
