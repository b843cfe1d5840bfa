/*
 * Stateless conversions at 2048 counts per 3.75 units, plus an inclusive range test. getOffset
 * gives how far a reading lies below the count expected for a voltage.
 */
package at.draverel.esl.hardware;

/**
 * Converts between voltages and ADC offsets (2048 steps over a 3.75 range)
 */
public class ADCCalibration
{
    public static int getOffset( double voltage, int value )
    {
        double range = 3.75;
        double max = 2048;
        double offset = voltage * max / range;

        double v = offset - value;
        // Truncates toward zero. For example, 1.0 gives 546.13 counts, so a value of 500 returns
        // 46.
        return (int) v;
    }

    public static double getVoltage( int value )
    {
        double range = 3.75;
        double max = 2048;
        return  value * ( range / 3 ) * 3/ max;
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
