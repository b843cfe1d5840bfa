/*
 * Defines the three ways an access point can be configured, each with a display text from
 * toString. Two lookups turn user input or that display text back into a constant, and both return
 * null when nothing matches.
 */
package at.draverel.esl.core.accesspoint;

public enum ConfigurationMode
{
    MANUAL
            {
                @Override
                public String toString()
                {
                    return "Manual configuration";
                }
            },

    CENTRALIZED_STATIC
            {
                @Override
                public String toString()
                {
                    return "Centralized configuration with static IP address";
                }
            },

    CENTRALIZED_DHCP
            {
                @Override
                public String toString()
                {
                    return "Centralized configuration with DHCP";
                }
            };

    /**
     * Takes short or long keywords without regard to case. 'c' or 'centralized' yields
     * CENTRALIZED_DHCP, while null or any other text yields null.
     */
    public static ConfigurationMode from(String input)
    {
        ConfigurationMode result = null;

        if (input != null)
        {
            if (input.equalsIgnoreCase("m") || input.equalsIgnoreCase("manual"))
            {
                result = MANUAL;
            }
            else if (input.equalsIgnoreCase("c") || input.equalsIgnoreCase("centralized"))
            {
                result = CENTRALIZED_DHCP;
            }
        }
        return result;
    }

    /**
     * Compares against the display text, so 'manual configuration' finds MANUAL; value must not be
     * null.
     */
    public static ConfigurationMode forValue(String value)
    {
        for (ConfigurationMode mode : ConfigurationMode.values())
        {
            if (value.equalsIgnoreCase(mode.toString()))
            {
                return mode;
            }
        }
        return null;
    }
}
