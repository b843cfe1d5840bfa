/*
 * Turns an optional date query parameter into a Joda DateTime, parsed once in the constructor and
 * read back through getDateTime.
 */
package at.draverel.esl.custom.jersey.level1;

import at.draverel.esl.custom.JerseyValidationUtils;

import com.google.common.base.Strings;

import javax.ws.rs.core.Response;

import org.joda.time.DateTime;

public class DateQueryParam {

    private final DateTime dateTime;

    public DateQueryParam(String dateString){

        // Null or empty input yields the epoch instant (0 ms), so getDateTime never returns null.
        if(Strings.isNullOrEmpty(dateString)){
            dateTime = new DateTime(0L);
        }
        else {
            // Unparseable strings are rethrown through JerseyValidationUtils with status 400.
            try {
                dateTime = DateTime.parse(dateString);
            }
            catch (IllegalArgumentException exception){
                throw JerseyValidationUtils.createException(exception, Response.Status.BAD_REQUEST );
            }
        }
    }

    public DateTime getDateTime() {
        return dateTime;
    }
}
