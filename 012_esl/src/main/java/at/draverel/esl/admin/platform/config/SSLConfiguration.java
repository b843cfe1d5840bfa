package at.draverel.esl.admin.platform.config;

/**
 * Holds one flag for whether client certificates are verified. The value is fixed at construction;
 * the no-argument constructor gives false.
 */
public class SSLConfiguration
{
    /**
     * The default value to decide whether to verify client certificates.
     */
    public static final boolean DEFAULT_VERIFY_CLIENT_CERTIFICATES = false;

    /**
     * Immutable once set, so a changed setting needs a new instance.
     */
    private final boolean verifyClientCertificates;

    /**
     * Constructs a new instance of {@link SSLConfiguration} with the default
     * client certificate settings.
     */
    public SSLConfiguration()
    {
        this( DEFAULT_VERIFY_CLIENT_CERTIFICATES );
    }

    /**
     * Constructs a new instance of {@link SSLConfiguration}.
     *
     * @param verifyClientCertificates the client certificate verification setting.
     */
    public SSLConfiguration( final boolean verifyClientCertificates )
    {
        this.verifyClientCertificates = verifyClientCertificates;
    }

    /**
     * Gets whether to verify client certificates.
     *
     * @return whether to verify client certificates.
     */
    public boolean isVerifyClientCertificates()
    {
        return verifyClientCertificates;
    }
}
