/*
 * Three-state auto-configuration flag: ENABLED and DISABLED wrap true and false, and UNKNOWN,
 * built by the private constructor, holds null.
 */
package at.draverel.esl.admin.platform.config.accesspoint;

public class AutoConfiguration
{
    public static final AutoConfiguration ENABLED = new AutoConfiguration( true );

    public static final AutoConfiguration DISABLED = new AutoConfiguration( false );

    public static final AutoConfiguration UNKNOWN = new AutoConfiguration();

    private final Boolean enabled;

    private AutoConfiguration()
    {
        enabled = null;
    }

    public AutoConfiguration( final boolean enabled )
    {
        this.enabled = enabled;
    }

    /**
     * Returns null for UNKNOWN, so unboxing the result to boolean throws a NullPointerException.
     */
    public Boolean isEnabled()
    {
        return enabled;
    }

}
