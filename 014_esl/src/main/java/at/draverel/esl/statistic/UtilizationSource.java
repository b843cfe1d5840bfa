/*
 * A named source reporting current and average utilization, each of which can be cleared
 * separately.
 */
package at.draverel.esl.statistic;

public interface UtilizationSource {

    String getName();

    double getCurrentUtilization();

    double getAverageUtilization();

    void clearCurrentUtilization();

    void clearAverageUtilization();

}
