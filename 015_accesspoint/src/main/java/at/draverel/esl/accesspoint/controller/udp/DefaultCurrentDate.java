/*
 * Supplies the day of month from the system clock's current time.
 */
package at.draverel.esl.accesspoint.controller.udp;

import org.joda.time.DateTime;

public class DefaultCurrentDate implements CurrentDate {

    @Override
    public int getDayOfMonth() {
        return DateTime.now().getDayOfMonth();
    }
}
