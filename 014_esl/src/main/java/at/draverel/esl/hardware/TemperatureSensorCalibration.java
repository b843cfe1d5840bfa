/*
 * Stateless helpers. getOffset gives how far an ADC reading lies below the count expected for a
 * temperature, truncated toward zero, and getTemperature scales an offset by fixed factors.
 */
package at.draverel.esl.hardware;

/**
 * Converts between temperatures and sensor offsets (factors 2.43 and 750)
 */
public class TemperatureSensorCalibration
{
    public static int getOffset(double temperature, int adc)
    {
        double voltage = temperature * 2.43 +750;
        double adcV = 1.6376 * voltage;
        double v = adcV - adc;
        return (int) v;
    }
	
	public static double getTemperature( int offset )
	{
        // For example, offset 27 gives about 6.78.
        return offset * 0.6106497313141183 / 2.43;
	}
	
	public static boolean checkRange( int value, int min, int max )
    {
        if(value < min || value > max)
        {
            return false;
        }
        return true;
    }
}
