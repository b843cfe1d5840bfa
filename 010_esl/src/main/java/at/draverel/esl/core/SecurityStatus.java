/*
 * Describes whether communication with a label is encrypted. It derives the status from firmware
 * version, key state and whether a PIN is available, and parses stored names back into constants.
 */
package at.draverel.esl.core;

import at.draverel.toolkit.Version;

public enum SecurityStatus {


    AES128("Communication with label is encrypted with 128 bit AES"),


    UNSUPPORTED("Encryption is not supported by label firmware"),


    KEY_UNSET("Communication is NOT yet encrypted"),


    NO_PIN("Could not set encryption key as no PIN (registration code) was provided"),


    UNKNOWN("Security status is not determined yet");


    private final String description;


    SecurityStatus(String description) {
        this.description = description;
    }


    public String getDescription() {
        return description;
    }


    public boolean isEncrypted() {
        return this == AES128;
    }


    /**
     * True for AES128, KEY_UNSET and NO_PIN: the firmware can encrypt even when no key is in place
     * yet.
     */
    public boolean isEncryptionSupported() {
        return this != UNSUPPORTED && this != UNKNOWN;
    }


    public static SecurityStatus fromString(String value) {
        // Upper-casing allows stored names in any case, for example "aes128". A name that matches
        // no constant throws IllegalArgumentException, and null throws NullPointerException.
        return valueOf(value.toUpperCase());
    }


    public static SecurityStatus valueOf(Version firmware, boolean keyUnset, boolean keysNotProgrammed, boolean pinProvided) {
        // The checks run in a fixed order, so an unknown firmware or a main release below 3 wins
        // over the key flags. For example, firmware 3.x with the key unset and no PIN gives
        // NO_PIN, and with a PIN it gives KEY_UNSET.
        if (firmware == null) {
            return UNKNOWN;

        } else if (firmware.getMainRelease() < 3) {
            return UNSUPPORTED;

        } else if (keysNotProgrammed) {
            return UNSUPPORTED;

        } else if (keyUnset) {
            return pinProvided ? KEY_UNSET : NO_PIN;

        } else {
            return AES128;
        }
    }
}
