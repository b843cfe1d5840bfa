/*
 * Reads licence text by decrypting it with an RSA public key from the classpath and parsing the
 * plaintext line by line into label address ranges and features. The key and a system serial
 * derived from a network hardware address are both computed once, at construction. processLicense
 * returns the parsed LicenceContent or throws SerializeException, and isValidLicense only reports
 * whether that succeeded. Lines take the forms l:from;to, l:address, f:name or f:name=value. Any
 * other line is ignored.
 */
package at.draverel.esl.licencing;

import at.draverel.esl.type.LicenceContent;
import at.draverel.esl.type.LicencedFeature;
import at.draverel.esl.wireless.Address;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.Range;
import at.draverel.toolkit.StreamUtils;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.NetworkInterface;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.input.ReaderInputStream;
import org.apache.commons.lang.StringUtils;
import org.bouncycastle.openssl.PEMReader;

public class DefaultLicenseReader implements LicenseReader
{
    static ESLLogger logger = ESLLogger.getLogger(DefaultLicenseReader.class);

    /**
     * The leading slash makes the resource path resolve from the classpath root.
     */
    public static final String PUBLIC_KEY = "/licence/licence.public";
    private final PublicKey key;
    private final String systemSerial;

    public DefaultLicenseReader() throws InitializationException
    {
        // A failure to load the key aborts construction. The serial cannot fail this way, because
        // it falls back to an empty string.
        key = readPublicKey();
        systemSerial = genSystemSerial();
    }

    @Override
    public void reset()
    {

    }

    @Override
    public FeatureMode getDefaultFeatureMode()
    {
        return FeatureMode.NONE;
    }

    @Override
    public String getSystemSerial()
    {
        return systemSerial;
    }

    /**
     * Uses the first non-loopback interface in enumeration order that reports a hardware address.
     * The serial is the Base64 form of the first 18 SHA-256 bytes taken over the address's own
     * Base64 text. Those 18 bytes give exactly 24 characters with no padding.
     */
    private String genSystemSerial()
    {
        try
        {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements())
            {
                NetworkInterface networkInterface = interfaces.nextElement();
                if (!networkInterface.isLoopback())
                {
                    byte[] hardwareAddress = networkInterface.getHardwareAddress();
                    if (hardwareAddress != null)
                    {
                        // A line length of 0 turns off line splitting, so the result is one line.
                        Base64 encoder = new Base64(0);
                        String hardwareAddressBase64 = encoder.encodeToString(hardwareAddress);
                        String serial = encoder.encodeToString(Arrays.copyOf(DigestUtils.sha256(hardwareAddressBase64), 18));
                        return serial;
                    }
                }

            }
        }
        catch (Exception exc)
        {
            logger.logException(exc);
        }
        // Reached when no interface qualifies or any exception occurred. Exceptions are only
        // logged.
        return "";
    }

    @Override
    public boolean isValidLicense( String licenseText )
    {
        try
        {
            // Any exception from decryption or parsing, not only SerializeException, becomes
            // false.
            processLicense(licenseText);
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    @Override
    public LicenceContent processLicense( String licenseText ) throws SerializeException
    {
        InputStream inputStream = null;
        try
        {
            // ReaderInputStream turns the text back into bytes with the platform default charset
            // for the Base64 decoder.
            inputStream = new ReaderInputStream(new BufferedReader(new StringReader(licenseText)));
            return readFromStream(inputStream);
        }
        finally
        {
            // inputStream is still null here if constructing it threw.
            StreamUtils.close(inputStream);
        }
    }


    private LicenceContent readFromStream( InputStream input ) throws SerializeException
    {
        try
        {
            // The DecryptInputStream constructor already consumes the session key. Any failure in
            // it, including cryptographic errors, is wrapped in SerializeException.
            InputStream decrypter = new DecryptInputStream(input, key);
            // The plaintext bytes are decoded with the platform default charset.
            BufferedReader reader = new BufferedReader(new InputStreamReader(decrypter));
            return readLicenseContent(reader);
        }
        catch (Exception exc)
        {
            throw new SerializeException(exc);
        }
    }

    /**
     * Reads to the end of the stream. Ranges keep file order and duplicates, while features go
     * into a HashSet, so duplicates collapse by LicencedFeature's equals and hashCode.
     */
    protected LicenceContent readLicenseContent( BufferedReader reader ) throws SerializeException
    {
        try
        {
            List<Range<Address>> labelRanges = new ArrayList<Range<Address>>();
            Set<LicencedFeature> features = new HashSet<LicencedFeature>();
            String line = reader.readLine();
            while (line != null)
            {
                // StringUtils.split drops empty tokens, so 'l::x' still gives two tokens, while
                // 'f:a:b' gives three and the line is skipped.
                String[] tokens = StringUtils.split(line, ":");
                if (tokens != null && tokens.length == 2)
                {
                    String lineIdentifier = tokens[0];
                    String lineContent = tokens[1];
                    // Blank lines split into zero tokens, and unknown identifiers fall through, so
                    // both are skipped silently.
                    if (lineIdentifier.equals("l"))
                    {
                        labelRanges.add(readRangeLine(lineContent));
                    }
                    else if (lineIdentifier.equals("f"))
                    {
                        LicencedFeature licencedFeature = readFeature(lineContent);
                        features.add(licencedFeature);
                    }
                }
                line = reader.readLine();
            }
            return new LicenceContent(labelRanges,features);
        }
        catch (IOException exc)
        {
            throw new SerializeException(exc);
        }
    }

    private Range<Address> readRangeLine( String lineContent ) throws SerializeException
    {
        // 'A;B' gives a range from A to B, and a lone 'A' gives a range from A to A.
        String[] tokens = StringUtils.split(lineContent, ";");
        try
        {
            if (tokens == null)
            {
                throw new SerializeException("Invalid label file format");
            }
            else if (tokens.length == 1)
            {
                Address single = Address.fromString(tokens[0]);
                return new Range<Address>(single, single);
            }
            else if (tokens.length == 2)
            {
                Address from = Address.fromString(tokens[0]);
                Address to = Address.fromString(tokens[1]);
                return new Range<Address>(from, to);
            }
            else
            {
                throw new SerializeException("Invalid label file format");
            }
        }
        catch (NumberFormatException exc)
        {
            // A NumberFormatException from parsing an address becomes a SerializeException. Other
            // runtime exceptions are not caught here.
            throw new SerializeException(exc);
        }
    }

    private LicencedFeature readFeature( String lineContent ) throws SerializeException
    {
        // Empty tokens are dropped, so 'name=' yields a key-only feature, and two or more '='
        // signs with text around them throw.
        String[] tokens = StringUtils.split(lineContent, "=");
        try
        {
            if (tokens == null)
            {
                throw new SerializeException("Invalid label file format");
            }
            else if (tokens.length == 1)
            {
                String key = tokens[0];
                return new LicencedFeature(key);
            }
            else if (tokens.length == 2)
            {
                String key = tokens[0];
                String value = tokens[1];
                return new LicencedFeature(key, value);
            }
            else
            {
                throw new SerializeException("Invalid label file format");
            }
        }
        catch (NumberFormatException exc)
        {
            throw new SerializeException(exc);
        }
    }


    /**
     * A missing resource, an unreadable PEM or a non-RSA object all surface as
     * InitializationException. A missing resource surfaces there because the null stream fails in
     * InputStreamReader.
     */
    private PublicKey readPublicKey() throws InitializationException
    {
        try
        {
            InputStream input = DefaultLicenseReader.class.getResourceAsStream(PUBLIC_KEY);
            PEMReader pemReader = new PEMReader(new InputStreamReader(input));
            try
            {
                return (RSAPublicKey) pemReader.readObject();
            }
            finally
            {
                // Closing the PEM reader also closes the underlying resource stream.
                pemReader.close();
            }
        }
        catch (Exception exc)
        {
            throw new InitializationException(exc, "Failed to load licence decryption key");
        }
    }
}
