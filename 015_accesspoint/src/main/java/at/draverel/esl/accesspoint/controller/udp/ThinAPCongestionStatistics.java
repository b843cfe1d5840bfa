/*
 * Counts congestion events per day for one access point in a seven-day ring of seven size buckets
 * and periodically logs the whole history. Callers feed events through newCongestion and call
 * export repeatedly. Every 2048th export call checks whether the day of month changed, moving to a
 * fresh day slot if so. Every 8192nd call logs all days and resets the counter. The injected
 * CurrentDate makes day changes controllable.
 */
package at.draverel.esl.accesspoint.controller.udp;

import at.draverel.toolkit.log.ESLLogger;

public class ThinAPCongestionStatistics {

    private static ESLLogger logger = ESLLogger.getLogger(ThinAPCongestionStatistics.class);

    private static int MAX_CONGESTION_THRESHOLD = 7;
    private static int MAX_HISTORY_DAYS = 7;

    /**
     * Rows are day slots used as a ring, and columns are congestion size buckets.
     */
    private int[][] congestionCounts = new int[MAX_HISTORY_DAYS][MAX_CONGESTION_THRESHOLD];

    /**
     * Number of day slots holding data, from 1 to MAX_HISTORY_DAYS.
     */
    private int dayCount = 1;
    private int currentDayIdx = 0;

    private int exportCallCounter = 0;

    private int lastDayOfMonth;

    private CurrentDate currentDateProvider;

    private final int apId;

    public ThinAPCongestionStatistics(int apId, CurrentDate currentDateProvider) {
        this.currentDateProvider = currentDateProvider;
        lastDayOfMonth = currentDateProvider.getDayOfMonth();
        this.apId = apId;
    }

    /**
     * Grows the history over the first seven days; after that it overwrites the oldest slot, e.g.
     * currentDayIdx 6 wraps to 0 and that row is zeroed first.
     */
    private void doNewDay() {
        if (dayCount < MAX_HISTORY_DAYS) {
            dayCount++;
            currentDayIdx++;
        } else {
            // Clear next array
            currentDayIdx++;
            currentDayIdx %= MAX_HISTORY_DAYS;
            for (int idx=0; idx<MAX_CONGESTION_THRESHOLD; idx++) {
                congestionCounts[currentDayIdx][idx] = 0;
            }
        }
    }

    public void newCongestion(int amount) {
        // Shifts and caps the size so an amount of 2 lands in bucket 0 and any amount of 8 or more
        // in bucket 6.
        amount = amount - 2;
        amount = amount >= 6 ? 6 : amount;
        congestionCounts[currentDayIdx][amount]++;
    }

    public void export() {
        exportCallCounter++;
        // isNewDay runs only on every 2048th call because of the short-circuit, so a day change is
        // noticed with that much delay.
        if ((exportCallCounter % 2048 == 0) && isNewDay()) {
            doNewDay();
        }
        if (exportCallCounter==8192) {
            innerExport();
            // Count 8192 is also a multiple of 2048, so the day check runs before this export.
            exportCallCounter = 0;
        }
    }

    private void innerExport() {
        // Start with the latest (current) data column
        int todayIdx = currentDayIdx;

        if (logger.isInfoEnabled()) {
            for (int day=0; day<dayCount; day++) {
                // Iterate until the oldest data set
                todayIdx = (currentDayIdx-day) < 0 ? MAX_HISTORY_DAYS + (currentDayIdx-day) : currentDayIdx-day;
                logger.info("Congestion statistics for AP=%d, day=%d: [%d, %d, %d, %d, %d, %d, %d]",
                    apId, day, congestionCounts[todayIdx][0], congestionCounts[todayIdx][1],
                        congestionCounts[todayIdx][2], congestionCounts[todayIdx][3], congestionCounts[todayIdx][4],
                        congestionCounts[todayIdx][5], congestionCounts[todayIdx][6]);
            }
        }
    }

    private boolean isNewDay() {
        boolean result = false;

        int newDay = currentDateProvider.getDayOfMonth();

        if (lastDayOfMonth != newDay) {
            // Records the new day here, so one change reports true only once.
            lastDayOfMonth = newDay;
            result = true;
        }
        return result;
    }

}
