/*
 * Loads firmware in one of two ways. An XML file is parsed together with a PEM public key read
 * from the classpath, and a hex file is read as an image in a chosen layout. The key is read once
 * per loader, while the object is built, and every XML load reuses it. Overloads without a format
 * pass a fixed default layout, and the String overloads only wrap the name in a File.
 */
package at.draverel.esl.firmware;

import at.draverel.toolkit.FirmwareImage;
import at.draverel.toolkit.HexFileFormat;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.firmware.Firmware;
import at.draverel.toolkit.firmware.FirmwareXMLSerializer;
import at.draverel.toolkit.xml.SerializeException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.PublicKey;

import org.apache.commons.io.FilenameUtils;
import org.bouncycastle.openssl.PEMReader;

@SuppressWarnings("deprecation")
public class FirmwareLoader {

    private static final String PUBLIC_KEY = "/licence/licence.public";

    private final FirmwareXMLSerializer firmwareXMLSerializer = new FirmwareXMLSerializer();
    /**
     * Initialised during construction, which is why the empty constructor declares
     * InitializationException. A missing or unreadable key makes every new FirmwareLoader fail.
     */
    private final PublicKey publicKey = readPublicKey();

    public FirmwareLoader() throws InitializationException {
    }

    private PublicKey readPublicKey() throws InitializationException {
        try {
            // The leading slash resolves the path from the classpath root rather than from this
            // class's package.
            InputStream inputStream = getClass().getResourceAsStream(PUBLIC_KEY);
            PEMReader keyReader = new PEMReader(new InputStreamReader(inputStream));
            try {
                return (PublicKey) keyReader.readObject();
            } finally {
                keyReader.close();
            }
        } catch (Exception exc) {
            // A missing resource makes InputStreamReader throw NullPointerException, and a key of
            // another type fails the cast: both end here, as a failed read does.
            throw new InitializationException(exc);
        }
    }

    /**
     * Without a format, hex images are read in the CC2510 layout.
     */
    public Firmware loadFirmware(String firmwareFilename) throws SerializeException, IOException {
        return loadFirmware(new File(firmwareFilename), HexFileFormat.CC2510);
    }

    public Firmware loadFirmware(File firmwareFile) throws SerializeException, IOException {
        return loadFirmware(firmwareFile, HexFileFormat.CC2510);
    }

    public Firmware loadFirmware(String firmwareFilename, HexFileFormat hexFileFormat) throws SerializeException, IOException {
        return loadFirmware(new File(firmwareFilename), hexFileFormat);
    }

    public Firmware loadFirmware(File firmwareFile, HexFileFormat hexFileFormat) throws SerializeException, IOException {
        // Lower-casing makes the match case-insensitive, so "FW.XML" is read as XML. A name
        // without a dot yields an empty extension and ends in the exception branch.
        String extension = FilenameUtils.getExtension(firmwareFile.getName()).toLowerCase();
        if (extension.equals("xml")) {
            InputStream inputStream = new FileInputStream(firmwareFile);
            try {
                // The finally block closes the stream whether parsing succeeds or throws.
                return firmwareXMLSerializer.parseXML(inputStream, publicKey);
            } finally {
                inputStream.close();
            }
        } else if (extension.equals("hex")) {
            // hexFileFormat only matters here; XML files ignore it.
            FirmwareImage firmwareImage = FirmwareImage.load(firmwareFile, hexFileFormat);
            return new Firmware(firmwareImage);
        } else {
            throw new SerializeException("Unsupported file extension %s", extension);
        }
    }

}
