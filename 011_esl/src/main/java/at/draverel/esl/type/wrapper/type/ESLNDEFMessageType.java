/*
 * Lists the NDEF message kinds; URL is the only one and the default.
 */
package at.draverel.esl.type.wrapper.type;

public enum ESLNDEFMessageType {
    URL;

    public static final ESLNDEFMessageType DEFAULT_TYPE = URL;
}
