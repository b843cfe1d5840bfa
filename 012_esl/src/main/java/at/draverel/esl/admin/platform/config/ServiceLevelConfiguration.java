/*
 * Holds one immutable integer service level, given to the constructor or set to 3 by the
 * no-argument constructor.
 */
package at.draverel.esl.admin.platform.config;

public class ServiceLevelConfiguration
{
    private static final int DEFAULT_SERVICE_LEVEL = 3;
    private final int level;

    public ServiceLevelConfiguration()
    {
        this( DEFAULT_SERVICE_LEVEL );
    }

    public ServiceLevelConfiguration( final int level )
    {
        this.level = level;
    }

    public int getLevel()
    {
        return level;
    }

}
