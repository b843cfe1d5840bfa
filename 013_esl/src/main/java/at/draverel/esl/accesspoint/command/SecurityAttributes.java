/*
 * Groups enumerations naming the encryption algorithm, cipher mode and authentication method
 * choices; the class itself holds no state.
 */
package at.draverel.esl.accesspoint.command;

public class SecurityAttributes {
    public enum EncryptionAlgorithm {
        NONE,
        AES128,
        AES192,
        AES256
    }

    public enum EncryptionMode {
        ECB,
        CBC,
        CFB,
        OFB,
        CTR,
        CBC_MAC,
        CCM
    }

    public enum Authentication {
        NONE,
        PSK_PIN,
        DH_PIN,
        ECDH_PIN,
        NW_KEY,
        PUK
    }
}
