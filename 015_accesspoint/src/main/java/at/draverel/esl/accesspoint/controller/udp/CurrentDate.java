package at.draverel.esl.accesspoint.controller.udp;

/**
 * Day-of-month source, so the statistics can detect a day change without reading the clock
 * directly.
 */
public interface CurrentDate {

    /**
     * Returns the current day of the month.
     *
     * @return the current day.
     */
    int getDayOfMonth();

}
