/*
 * Detects whether a configuration object has changed by turning each supported configuration type
 * into a string of its relevant properties, hashing that string with MD5 and comparing the hex
 * digests. hasChanged is the only entry point: it builds a message for each object through
 * getMessage, which picks the matching constructMessage overload, hashes both with the shared
 * digest and reports true when the hashes differ. Only properties appended in a constructMessage
 * method take part, so a change to any other property goes unnoticed.
 */
package at.draverel.esl.admin;

import at.draverel.esl.msp.MSPConfiguration;
import at.draverel.toolkit.InitializationException;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * This class creates and compares MD5 hashes of the supported configuration classes to tell whether a
 * configuration has changed or not.
 */
public class ConfigurationChangeManager {
    /**
     * One digest instance is reused by every getHash call; digest() resets it after each use, so
     * one object's bytes never carry into the next hash.
     */
    private final MessageDigest md5;

    /**
     * Throws InitializationException when the runtime has no MD5 provider, so a constructed
     * manager always holds a usable digest.
     */
    public ConfigurationChangeManager() throws InitializationException {
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException exc) {
            throw new InitializationException(exc);
        }
    }

    /**
     * Both arguments must be instances of one of the seven types handled in getMessage; any other
     * object, including null, makes getMessage throw IllegalArgumentException.
     */
    public <T> boolean hasChanged(T oldObject, T newObject) {
        return compareHashes(getHash(oldObject), getHash(newObject));
    }

    /**
     * Message bytes use the platform default charset, and BigInteger with signum 1 makes the
     * digest a positive number printed in hex without leading zeros, so a digest starting with
     * byte 0x0F yields "f…" instead of "0f…"; both sides go through the same path, so the
     * comparison stays consistent.
     */
    private <T> String getHash(T object) {
        String message = getMessage(object);
        byte[] byteMessage = message.getBytes();
        md5.update(byteMessage);
        byte[] digest = md5.digest();
        return new BigInteger(1, digest).toString(16);
    }

    /**
     * Returns true when the two hex strings differ, which is what hasChanged reports as a change.
     */
    private boolean compareHashes(String hash1, String hash2) {
        return !hash1.equals(hash2);
    }

    /**
     * Dispatches on the runtime type so the right overload builds the message; null matches no
     * instanceof test and falls through to the exception.
     */
    private <T> String getMessage(T object) {
        if (object instanceof AutoConfiguration) {
            return constructMessage((AutoConfiguration) object);
        } else if (object instanceof WirelessConfiguration) {
            return constructMessage((WirelessConfiguration) object);
        } else if (object instanceof NetworkConfiguration) {
            return constructMessage((NetworkConfiguration) object);
        } else if (object instanceof TimesyncConfiguration) {
            return constructMessage((TimesyncConfiguration) object);
        } else if (object instanceof MSPConfiguration) {
            return constructMessage((MSPConfiguration) object);
        } else if (object instanceof BroadcastConfiguration) {
            return constructMessage((BroadcastConfiguration) object);
        } else if (object instanceof LoggingConfiguration) {
            return constructMessage((LoggingConfiguration) object);
        } else {
            throw new IllegalArgumentException("Unknown type for change manager");
        }
    }

    private String constructMessage(AutoConfiguration autoConfiguration) {
        StringBuilder sb = new StringBuilder();
        sb.append(autoConfiguration.isEnabled());
        return sb.toString();
    }

    /**
     * Values are separated by ';', and the channel id is appended only when a channel is set, so a
     * configuration with no channel gives a message such as "10;64;8;" while one with a channel
     * gives "10;64;8;5", and the two hash differently.
     */
    private String constructMessage(WirelessConfiguration wirelessConfiguration) {
        StringBuilder sb = new StringBuilder();
        sb.append(wirelessConfiguration.getRadioOutputPowerLevel()).append(';');
        sb.append(wirelessConfiguration.getPayloadSize()).append(';');
        sb.append(wirelessConfiguration.getWindowSize()).append(';');
        if (wirelessConfiguration.getChannel() != null) {
            sb.append(wirelessConfiguration.getChannel().getChannelId());
        }
        return sb.toString();
    }

    /**
     * Properties are concatenated without separators, each appended through its String.valueOf
     * form.
     */
    private String constructMessage(NetworkConfiguration networkConfiguration) {
        StringBuilder sb = new StringBuilder();
        sb.append(networkConfiguration.getHostName());
        sb.append(networkConfiguration.getAddress());
        sb.append(networkConfiguration.getGateway());
        sb.append(networkConfiguration.getNameServer1());
        sb.append(networkConfiguration.getNameServer2());
        sb.append(networkConfiguration.getNetmask());
        sb.append(networkConfiguration.isDhcp());
        return sb.toString();
    }

    private String constructMessage(TimesyncConfiguration timesyncConfiguration) {
        StringBuilder sb = new StringBuilder();
        sb.append(timesyncConfiguration.isEnabled());
        sb.append(timesyncConfiguration.getTimeServer());
        sb.append(timesyncConfiguration.getUpdateInterval());
        return sb.toString();
    }

    private String constructMessage(MSPConfiguration mspConfiguration) {
        StringBuilder sb = new StringBuilder();
        sb.append(mspConfiguration.getHost());
        sb.append(mspConfiguration.getPort());
        sb.append(mspConfiguration.getUsername());
        sb.append(mspConfiguration.getPassword());
        sb.append(mspConfiguration.getPath());
        sb.append(mspConfiguration.isEnabled());
        sb.append(mspConfiguration.getUploadInterval());
        return sb.toString();
    }

    private String constructMessage(BroadcastConfiguration broadcastConfiguration) {
        StringBuilder sb = new StringBuilder();
        sb.append(broadcastConfiguration.isBroadcastEnabled());
        sb.append(broadcastConfiguration.getBroadcastPort());
        sb.append(broadcastConfiguration.getTimeIntervalInMinutes());
        return sb.toString();
    }

    /**
     * The log level is read through getLogLevel().toString(), so this overload needs a non-null
     * log level to build a message.
     */
    private String constructMessage(LoggingConfiguration loggingConfiguration) {
        StringBuilder sb = new StringBuilder();
        sb.append(loggingConfiguration.getSocketAppenderPort());
        sb.append(loggingConfiguration.getSocketRemoteAddress());
        sb.append(loggingConfiguration.isSocketAppenderEnabled());
        sb.append(loggingConfiguration.getLogLevel().toString());
        return sb.toString();
    }
}
