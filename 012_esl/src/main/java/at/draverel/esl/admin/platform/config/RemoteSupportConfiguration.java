package at.draverel.esl.admin.platform.config;

/**
 * Configuration of the remote support.
 *
 */
public class RemoteSupportConfiguration {

    /**
     * These are shared immutable instances, since the flag is final.
     */
    public static final RemoteSupportConfiguration ENABLED = new RemoteSupportConfiguration(true);
    public static final RemoteSupportConfiguration DISABLED = new RemoteSupportConfiguration(false);

    private final boolean enabled;

    /**
     * Default constructor, remote support is disabled.
     */
    public RemoteSupportConfiguration() {
        // Remote support stays off unless it is requested explicitly.
        this(false);
    }

    /**
     * Constructor with specific remote support enable flag.
     *
     * @param enabled remote support flag
     */
    public RemoteSupportConfiguration(final boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Returns the enable flag for the remote support.
     *
     * @return enable flag
     */
    public boolean isEnabled() {
        return enabled;
    }

}
