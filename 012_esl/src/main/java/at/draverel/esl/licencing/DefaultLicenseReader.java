/*
 * Decrypts licence text with an RSA public key that is loaded from a classpath resource during
 * construction, and parses the plain text into label address ranges and features. processLicense
 * wraps the string in a stream, readFromStream layers a DecryptInputStream using the key over it,
 * and readLicenseContent turns the decrypted lines into a LicenceContent. isValidLicense only
 * reports whether that whole path finishes without an exception. The constructors also fix a
 * SystemSerial whose default serial and list of all serials are exposed as strings; the parsing
 * methods here do not use them.
 */
package at.draverel.esl.licencing;

import at.draverel.esl.type.LicenceContent;
import at.draverel.esl.type.LicencedFeature;
import at.draverel.esl.wireless.Address;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.Range;
import at.draverel.toolkit.StreamUtils;
import at.draverel.toolkit.licensing.SystemSerial;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.input.ReaderInputStream;
import org.apache.commons.lang.StringUtils;
import org.bouncycastle.openssl.PEMReader;

public class DefaultLicenseReader implements LicenseReader {

    static ESLLogger logger = ESLLogger.getLogger(DefaultLicenseReader.class);

    /**
     * Classpath resource holding the PEM-encoded public key; the leading slash makes
     * Class.getResourceAsStream resolve it from the classpath root rather than from this class's
     * package.
     */
    public static final String
            PUBLIC_KEY = "/licence/licence.public";

    private final PublicKey key;
    private final SystemSerial defaultSystemSerial;
    private final List<SystemSerial> allSystemSerials;

    public DefaultLicenseReader() throws InitializationException {
        // The cast is needed because a bare null would match both the String and the SystemSerial
        // constructors.
        this((String) null);
    }

    public DefaultLicenseReader(String preferredInterface) throws InitializationException {
        this(new SystemSerial(preferredInterface));
    }

    public DefaultLicenseReader(SystemSerial.SystemType systemType, int systemIndex) throws InitializationException {
        this(new SystemSerial(systemType, systemIndex));
    }

    /**
     * The key is read here, so a missing or unreadable key resource makes construction fail with
     * InitializationException, after the seed and default serial have already been logged.
     */
    private DefaultLicenseReader(SystemSerial systemSerial) throws InitializationException {
        logger.info("Using %s",systemSerial.getSystemSeed());
        logger.info("Default system serial is %s",systemSerial.getSystemSerial());

        this.key = readPublicKey();
        this.defaultSystemSerial = systemSerial;
        this.allSystemSerials = systemSerial.getAllSystemSerials();
    }

    /**
     * Nothing to reset: all state lives in final fields set by the constructor.
     */
    @Override
    public void reset() {}


    @Override
    public String getDefaultSystemSerial() {
        return defaultSystemSerial.getSystemSerial();
    }

    @Override
    public Iterable<String> getAllSystemSerials() {
        // Iterables.transform returns a lazy view, so getSystemSerial is called again on each
        // iteration instead of once up front.
        return Iterables.transform(allSystemSerials, new Function<SystemSerial, String>() {
            @Override
            public String apply(SystemSerial systemSerial) {
                return systemSerial.getSystemSerial();
            }
        });
    }

    @Override
    public boolean isValidLicense(String licenseContent) {
        // Any exception, including runtime ones thrown while decrypting or parsing, yields false,
        // and the parsed content is thrown away.
        try {
            processLicense(licenseContent);
            return true;
        } catch (Exception exc) {
            return false;
        }
    }

    @Override
    public LicenceContent processLicense(String content) throws SerializeException {
        InputStream stream = null;
        try {
            // ReaderInputStream without an explicit charset encodes with the platform default, the
            // same charset the InputStreamReader in readFromStream decodes with.
            stream = new ReaderInputStream(new BufferedReader(new StringReader(content)));
            return readFromStream(stream);
        } finally {
            // Runs whether readFromStream returns or throws, so the outer stream is closed on both
            // paths.
            StreamUtils.close(stream);
        }
    }

    private LicenceContent readFromStream(InputStream stream) throws SerializeException {
        try {
            // Every failure is rethrown as SerializeException; a SerializeException from
            // readLicenseContent ends up nested inside a new one.
            InputStream decryptedStream = new DecryptInputStream(stream, key);
            BufferedReader reader = new BufferedReader(new InputStreamReader(decryptedStream));
            return readLicenseContent(reader);
        } catch (Exception exc) {
            throw new SerializeException(exc);
        }
    }

    /**
     * Each line is split on ':', and commons-lang split drops empty tokens, so "l::x" still gives
     * two parts. Lines that do not give exactly two parts, such as "l:a:b", and lines with an
     * identifier other than "l" or "f" are skipped silently. A malformed value after a known
     * identifier throws instead and fails the whole licence.
     */
    protected LicenceContent readLicenseContent(BufferedReader reader) throws SerializeException {
        try {
            // Label ranges keep file order and duplicates; features go into a set, so duplicates
            // collapse according to LicencedFeature equality.
            List<Range<Address>> labels = new ArrayList<>();
            Set<LicencedFeature> features = new HashSet<>();

            String line = reader.readLine();
            while (line != null) {
                String[] lineComponents = org.apache.commons.lang.StringUtils.split(line, ":");
                if (lineComponents != null && lineComponents.length == 2) {
                    String lineIdentifier = lineComponents[0];
                    String lineContent = lineComponents[1];
                    if (lineIdentifier.equals("l")) {
                        labels.add(readRangeLine(lineContent));
                    } else if (lineIdentifier.equals("f")) {
                        LicencedFeature licencedFeature = readFeature(lineContent);
                        features.add(licencedFeature);
                    }
                }
                line = reader.readLine();
            }

            return new LicenceContent(labels, features);
        } catch (IOException exc) {
            throw new SerializeException(exc);
        }
    }

    /**
     * "A;B" becomes a range from A to B, and a single "A" becomes the one-address range A to A.
     * Three or more parts are rejected.
     */
    private Range<Address> readRangeLine(String line) throws SerializeException {
        String[] values = StringUtils.split(line, ";");
        try {
            if (values == null) {
                throw new SerializeException("Invalid label file format");
            } else if (values.length == 1) {
                Address singleAddress = Address.fromString(values[0]);
                return new Range<>(singleAddress, singleAddress);
            } else if (values.length == 2) {
                Address rangeStartAddress = Address.fromString(values[0]);
                Address rangeEndAddress = Address.fromString(values[1]);
                return new Range<>(rangeStartAddress, rangeEndAddress);
            } else {
                throw new SerializeException("Invalid label file format");
            }
        } catch (NumberFormatException exc) {
            throw new SerializeException(exc);
        }
    }

    /**
     * "name" gives a feature with only a key, and "name=value" gives a key and a value. "a=b=c"
     * splits into three parts and is rejected.
     */
    private LicencedFeature readFeature(String line) throws SerializeException {
        String[] values = StringUtils.split(line, "=");
        try {
            if (values == null) {
                throw new SerializeException("Invalid label file format");
            } else if (values.length == 1) {

                // This local shadows the key field; the public key is not used in this method.
                String key = values[0];

                return new LicencedFeature(key);
            } else if (values.length == 2) {

                String key = values[0];
                String value = values[1];

                return new LicencedFeature(key, value);
            } else {
                throw new SerializeException("Invalid label file format");
            }
        } catch (NumberFormatException exc) {
            throw new SerializeException(exc);
        }
    }

    private PublicKey readPublicKey() throws InitializationException {
        try {
            // getResourceAsStream returns null when the resource is absent; the InputStreamReader
            // constructor then throws NullPointerException, which the catch below reports as
            // InitializationException.
            InputStream keyStream = DefaultLicenseReader.class.getResourceAsStream(PUBLIC_KEY);
            PEMReader keyReader = new PEMReader(new InputStreamReader(keyStream));
            try {
                // If the PEM holds anything other than an RSA public key, the cast throws
                // ClassCastException, which is wrapped the same way.
                return (RSAPublicKey) keyReader.readObject();
            } finally {
                // Closing the PEMReader also closes the wrapped resource stream.
                keyReader.close();
            }
        } catch (Exception exc) {
            throw new InitializationException(exc, "Failed to load licence decryption key");
        }
    }

    @Override
    public Map<String, String> getAdditionalServiceStatusEntries() {
        // This reader contributes no extra status entries.
        return Collections.emptyMap();
    }

}
