/*
 * Derives the encryption state of label communication from the firmware version and key flags, or
 * parses it from its name.
 */
package at.draverel.esl.core;

import at.draverel.toolkit.Version;

public enum SecurityStatus {
    AES128("Communication with label is encrypted with 128 bit AES"),
    UNSUPPORTED("Encryption is not supported by label firmware"),
    KEY_UNSET("Communication is NOT yet encrypted"),
    NO_PIN("Could net set encryption key as no PIN (registration code) was provided"),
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

    public boolean isEncryptionSupported() {
        // KEY_UNSET and NO_PIN still count as supported; only UNSUPPORTED and UNKNOWN do not.
        return (this != UNSUPPORTED) && (this != UNKNOWN);
    }

    public static SecurityStatus fromString(String value) {
        return SecurityStatus.valueOf(value.toUpperCase());
    }

    /**
     * Checks run in order: null firmware gives UNKNOWN before any flag is read, main release below
     * 3 or keysNotProgrammed give UNSUPPORTED, then keyUnset picks KEY_UNSET or NO_PIN by
     * pinProvided. E.g. release 3, keys programmed, keyUnset true, no pin gives NO_PIN.
     */
    public static SecurityStatus valueOf(Version firmware, boolean keyUnset,
            boolean keysNotProgrammed, boolean pinProvided) {
        if (firmware == null) { // version unknown
            return UNKNOWN;
        }
        if (firmware.getMainRelease() < 3) { // firmware 1.x / 2.x
            return UNSUPPORTED;
        }
        if (keysNotProgrammed) { // no keys programmed on the label
            return UNSUPPORTED;
        }
        if (keyUnset) { // no key set
            return pinProvided ? KEY_UNSET : NO_PIN;
        }
        return AES128;
    }
}
