/*
 * Stores an immutable sample count and sum, and computes their mean once at construction.
 */
package at.draverel.esl.battery;

public class AverageSample
{

    private final int numberOfSamples;
    private final double sum;
    private final double average;


    public AverageSample(int numberOfSamples, double sum)
    {
        this.numberOfSamples = numberOfSamples;
        this.sum = sum;
        // A count of zero or less gives 0 instead of dividing; 3 samples summing 7.5 give 2.5.
        this.average = numberOfSamples > 0 ? sum / (double) numberOfSamples : 0d;
    }

    public int getNumberOfSamples()
    {
        return numberOfSamples;
    }

    public double getSum()
    {
        return sum;
    }

    public double getAverage()
    {
        return average;
    }
}
