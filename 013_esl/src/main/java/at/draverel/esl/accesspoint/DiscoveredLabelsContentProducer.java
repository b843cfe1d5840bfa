/*
 * Streams an XML list of join requests, in UTF-8 and with the given stylesheet reference, into an
 * HTTP entity's output. writeTo writes either one count of all entries or one join-request element
 * for each entry that passes the status and age filters.
 */
package at.draverel.esl.accesspoint;

import at.draverel.esl.core.JoinRequest;
import at.draverel.esl.core.JoinStatus;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Collection;

import org.apache.http.entity.ContentProducer;
import org.joda.time.DateTime;

public class DiscoveredLabelsContentProducer implements ContentProducer {

    private static final String START = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?><?xml-stylesheet type=\"text/xsl\" href=\"%s\"?><join-requests>";
    private static final String END = "</join-requests>";
    private static final String TAG = "<join-request access-point=\"%d\" address=\"%s\" status=\"%s\" time=\"%s\" time-relative=\"%d\" />";

    private Collection<JoinRequest> entries;
    private JoinStatus filterJoinStatus;
    private int withinSeconds;
    private boolean onlyLabelCount;
    private String stylesheet = "/xsl/accesspoint.xsl";

    public DiscoveredLabelsContentProducer(final Collection<JoinRequest> entries, boolean onlyLabelCount, String stylesheet) {
        this.entries = entries;
        // With these values both filters pass every entry: a null status accepts all statuses and
        // withinSeconds 0 turns off the age filter.
        this.filterJoinStatus = null;
        this.withinSeconds = 0;
        this.onlyLabelCount = onlyLabelCount;
        this.stylesheet = stylesheet;
    }

    public void writeTo(OutputStream outStream) throws IOException {
        OutputStreamWriter writer = new OutputStreamWriter(outStream, "UTF-8");
        writer.write(String.format(START, this.stylesheet));
        if (onlyLabelCount) {
            writer.write("<count>");
            // The count covers all entries, as the filters are not applied in this branch.
            writer.write(Integer.toString(entries.size()));
            writer.write("</count>");
        } else {
            for (JoinRequest entry : entries) {
                JoinStatus joinStatus = entry.getJoinStatus();
                DateTime joinTime = entry.getTime();
                DateTime now = DateTime.now();
                DateTime filterStartTime = withinSeconds != 0 ? now.minusSeconds(withinSeconds) : null;
                if ((filterJoinStatus == null || filterJoinStatus == joinStatus) && (filterStartTime == null || joinTime.isAfter(filterStartTime))) {
                    // time-relative is milliseconds since the join, clamped to 0 for a join time
                    // after now; a join 2.5 s ago gives 2500.
                    writer.write(String.format(TAG, entry.getAccessPointId(), entry.getLabelAddress().toString(), entry.getJoinStatus().name(), entry.getTime().toLocalDateTime().toString(), Math.max(now.getMillis() - entry.getTime().getMillis(), 0)));
                }
            }
        }
        writer.write(END);
        // Closing the writer flushes it and also closes the underlying output stream.
        writer.close();
    }

}
