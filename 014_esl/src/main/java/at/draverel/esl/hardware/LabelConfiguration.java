/*
 * Loads four integer label settings from a Java properties file once, at construction, and keeps
 * them unchanged afterwards. RawConfiguration packs each setting into one unsigned byte, so a
 * value outside 0 to 255 makes its getConfiguration throw.
 */
package at.draverel.esl.hardware;

import at.draverel.toolkit.InitializationException;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;

public class LabelConfiguration
{
    private final int powerSenseInterval;
    private final int batteryLowThreshold;
    private final int batteryBadThreshold;
    private final int batteryLowAcceptedThreshold;

    /**
     * Every failure becomes an InitializationException without its cause. Only the message tells a
     * parse error from a read error.
     */
    public LabelConfiguration(File file) throws InitializationException
    {
        try
        {
            FileReader reader = new FileReader(file);
            try
            {
                Properties properties = new Properties();
                properties.load(reader);
                // A missing key yields null, and Integer.parseInt(null) throws
                // NumberFormatException, so a missing key is reported as a parse failure.
                powerSenseInterval = Integer.parseInt(properties.getProperty("powerSenseInterval"));
                batteryLowThreshold = Integer.parseInt(properties.getProperty("batteryLowThreshold"));
                batteryBadThreshold = Integer.parseInt(properties.getProperty("batteryBadThreshold"));
                batteryLowAcceptedThreshold = Integer.parseInt(properties.getProperty("batteryLowAcceptedThreshold"));
            }
            finally
            {
                // Runs even when parsing throws. An IOException from close is reported as a read
                // failure.
                reader.close();
            }
        }
        catch (NumberFormatException exc)
        {
            throw new InitializationException("Could not parse label configuration file");
        }
        catch (IOException exc)
        {
            throw new InitializationException("Could not read label configuration file");
        }
    }

    public int getPowerSenseInterval()
    {
        return powerSenseInterval;
    }

    public int getBatteryLowThreshold()
    {
        return batteryLowThreshold;
    }

    public int getBatteryBadThreshold()
    {
        return batteryBadThreshold;
    }

    public int getBatteryLowAcceptedThreshold()
    {
        return batteryLowAcceptedThreshold;
    }

}
