/*
 * Holds the supported ThinAP protocol version number as a byte constant.
 */
package at.draverel.esl.accesspoint.tcp;

public class ThinAPV20Constants {
    public static final byte SUPPORTED_PROTOCOL_VERSION = 2;
}
