/*
 * Turns a firmware file into a Firmware object, choosing the parser by the file's extension. XML
 * files are parsed by the serializer together with a public key that is read once from a PEM
 * resource on the classpath while the loader is being constructed. Hex files are loaded as a raw
 * FirmwareImage and wrapped. Any other extension is rejected with a SerializeException.
 */
package at.draverel.esl.firmware;

import at.draverel.toolkit.FirmwareImage;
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

public class FirmwareLoader {

    /**
     * The leading slash makes getResourceAsStream resolve this path from the classpath root rather
     * than from this class's package.
     */
    private static final String PUBLIC_KEY = "/licence/licence.public";

    private final FirmwareXMLSerializer firmwareXMLSerializer = new FirmwareXMLSerializer();
    /**
     * Field initializers run as part of each constructor, before its body, so the checked
     * InitializationException thrown by readPublicKey is why the constructor has to declare it.
     */
    private final PublicKey publicKey = readPublicKey();

    public FirmwareLoader() throws InitializationException {

    }

    /**
     * Only the first PEM object in the resource is read, and it is cast to PublicKey. Read errors
     * surface as InitializationException.
     */
    private PublicKey readPublicKey() throws InitializationException {
        try {

            InputStream inputStream = getClass().getResourceAsStream(PUBLIC_KEY);
            PEMReader keyReader = new PEMReader(new InputStreamReader(inputStream));
            try {
                return (PublicKey) keyReader.readObject();
            } finally {
                // Closing in finally closes the wrapped resource stream as well, even when parsing
                // throws.
                keyReader.close();
            }
        } catch (IOException exc) {
            throw new InitializationException(exc);
        }
    }

    public Firmware loadFirmware(String firmwareFilename) throws SerializeException, IOException {
        return loadFirmware(new File(firmwareFilename));
    }

    public Firmware loadFirmware(File firmwareFile) throws SerializeException, IOException {

        // Lower-casing lets "FW.XML" and "fw.xml" take the same branch. A name with no dot yields
        // an empty extension and ends in the error branch.
        String extension = FilenameUtils.getExtension(firmwareFile.getName()).toLowerCase();
        if (extension.equals("xml")) {

            InputStream inputStream = new FileInputStream(firmwareFile);
            try {
                return firmwareXMLSerializer.parseXML(inputStream, publicKey);
            } finally {
                // The file stream is closed whether parsing succeeds or throws.
                inputStream.close();
            }
        } else if (extension.equals("hex")) {
            FirmwareImage firmwareImage = FirmwareImage.load(firmwareFile);
            return new Firmware(firmwareImage);
        } else {
            throw new SerializeException("Unsupported file extension %s", extension);
        }
    }
}
