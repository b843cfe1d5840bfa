package at.draverel.esl.licencing;

import at.draverel.esl.admin.platform.EnvironmentProperties;
import at.draverel.toolkit.InitializationException;

import java.util.Arrays;

import org.apache.commons.codec.binary.Base32;
import org.apache.commons.codec.digest.DigestUtils;

/**
 * The ID is the first 10 bytes of the SHA-256 hash of the MAC address string. The same MAC
 * therefore always gives the same ID.
 */
public class InstallationId {

    private static final int LENGTH = 10;

    private final byte[] id;

    /**
     * Creates the Id of this installation.
     * The Id is only unique on the executed system.
     *
     * @return id of the installation
     */
    public static InstallationId getId() throws InitializationException {
        EnvironmentProperties environmentProperties = new EnvironmentProperties(false);
        String macAddress = environmentProperties.getMacAddress();
        return new InstallationId(macAddress);
    }

    public static InstallationId fromMacAddress(String macAddress) {
        return new InstallationId(macAddress);
    }

    private InstallationId(String machineString) {
        // 10 bytes are 80 bits, which is exactly 16 Base32 characters with no '=' padding.
        // toString depends on that count. A null argument throws NullPointerException.
        this.id = Arrays.copyOf(DigestUtils.sha256(machineString.toString()), LENGTH);
    }

    public String toBase32() {
        Base32 base32 = new Base32();
        return base32.encodeToString(id);
    }

    /**
     * Human readable form of the installation ID
     *
     * @return installation ID in groups of four characters
     */
    @Override
    public String toString() {
        String id = toBase32();

        StringBuilder builder = new StringBuilder();
        // Splits the 16 characters into XXXX-XXXX-XXXX-XXXX. A different LENGTH would change the
        // character count and could break these fixed indexes.
        builder.append(id.substring(0, 4));
        builder.append("-");
        builder.append(id.substring(4, 8));
        builder.append("-");
        builder.append(id.substring(8, 12));
        builder.append("-");
        builder.append(id.substring(12, 16));
        return builder.toString();
    }
}
