/*
 * Streams an XML document that lists addresses. The list and the stylesheet href can be swapped at
 * any time from another thread. Each writeTo works from a snapshot of the list, so the count
 * attribute and the elements always agree.
 */
package at.draverel.esl.accesspoint;

import at.draverel.esl.wireless.Address;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Collections;
import java.util.List;

import org.apache.http.entity.ContentProducer;

/**
 * Writes the registered labels of the current roaming table as XML with a stylesheet instruction,
 * one element per label. The list is replaced as a whole by updateRegisteredLabels.
 */
public class RegisteredLabelsContentProducer implements ContentProducer {

    /**
     * The first placeholder takes the stylesheet href, the second takes the number of labels.
     */
    private static final String START = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?><?xml-stylesheet type=\"text/xsl\" href=\"%s\"?><registered-labels count=\"%d\">";
    private static final String END = "</registered-labels>";
    private static final String TAG = "<label address=\"%s\" />";

    /**
     * Volatile makes a replaced list visible to the writing thread. With the empty default, output
     * before any update reads count="0".
     */
    private volatile List<Address> registeredLabels = Collections.emptyList();
    private volatile String stylesheet = "/xsl/accesspoint.xsl";

    public void updateRegisteredLabels(List<Address> registeredLabels) {
        this.registeredLabels = registeredLabels;
    }

    public void setStylesheet(String stylesheet) {
        this.stylesheet = stylesheet;
    }

    public void writeTo(OutputStream outStream) throws IOException {
        // The field is read only once. If the list is replaced during writing, this output still
        // uses the old list for both the count and the elements.
        List<Address> labels = registeredLabels;
        OutputStreamWriter writer = new OutputStreamWriter(outStream, "UTF-8");
        writer.write(String.format(START, stylesheet, labels.size()));
        for (Address label : labels) {
            writer.write(String.format(TAG, label.toString()));
        }
        writer.write(END);
        // Closing the writer flushes its buffer and also closes the caller's stream.
        writer.close();
    }

}
