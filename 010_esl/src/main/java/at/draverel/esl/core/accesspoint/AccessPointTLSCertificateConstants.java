/*
 * Holds the file names and absolute paths of the thin access point TLS files, each path built by
 * joining the certificate folder and a file name.
 */
package at.draverel.esl.core.accesspoint;

public class AccessPointTLSCertificateConstants {
    public static final String CA_FILE = "ca.pem";
    public static final String PK_FILE = "pk.pem";
    public static final String CHAIN_FILE = "chain.pem";

    public static final String SECURITY_FOLDER = "/esl/security";
    public static final String CERTIFICATE_FOLDER = SECURITY_FOLDER + "/thinap";
    public static final String CERTIFICATE_CHAIN_FILE = CERTIFICATE_FOLDER + "/" + CHAIN_FILE;
    /**
     * Resolves to "/esl/security/thinap/ca.pem"; CERTIFICATE_CHAIN_FILE and CHAIN_FILE_PATH
     * resolve to the same chain.pem path.
     */
    public static final String CA_FILE_PATH = CERTIFICATE_FOLDER + "/" + CA_FILE;
    public static final String PK_FILE_PATH = CERTIFICATE_FOLDER + "/" + PK_FILE;
    public static final String CHAIN_FILE_PATH = CERTIFICATE_FOLDER + "/" + CHAIN_FILE;
}
