/*
 * Reads and writes the two files behind the configuration dialog: one holding access point service
 * addresses grouped under string keys, and one holding label ids. After a store, it tells the
 * registered ConfigChangeListener instances. Access point data goes through
 * ServiceAddressAndLabelXMLSerializer. Label ids go through LabelXMLSerializer into a DOM document
 * that XMLToolkit writes to the file. The load methods only read. storeAccessPoints and
 * storeLabels(List<LabelId>) write and then notify, while the range-based storeLabels writes
 * without notifying.
 */
package at.draverel.esl.processing.gui;

import at.draverel.Pair;
import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.ServiceAddress;
import at.draverel.esl.processing.ConfigChangeListener;
import at.draverel.esl.processing.ConfigChangeNotifier;
import at.draverel.esl.wireless.Address;
import at.draverel.esl.xml.LabelXMLSerializer;
import at.draverel.esl.xml.ServiceAddressAndLabelXMLSerializer;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.Range;
import at.draverel.toolkit.StreamUtils;
import at.draverel.toolkit.xml.SerializeException;
import at.draverel.toolkit.xml.XMLToolkit;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public class EditConfigManager implements ConfigChangeNotifier {

    /**
     * A HashSet, so registering the same listener twice keeps one entry, and the notification
     * order is unspecified.
     */
    private Set<ConfigChangeListener> listeners = new HashSet<ConfigChangeListener>();

    private File accessPointConfigFile;
    private File labelConfigFile;
    private ServiceAddressAndLabelXMLSerializer serializer;
    private LabelXMLSerializer labelSerializer;

    private XMLToolkit xmlToolkit;

    public EditConfigManager(File accessPointConfigFile, File labelConfigFile) throws InitializationException {
        this.accessPointConfigFile = accessPointConfigFile;
        this.labelConfigFile = labelConfigFile;
        this.serializer = new ServiceAddressAndLabelXMLSerializer();
        this.labelSerializer = new LabelXMLSerializer();
        this.xmlToolkit = new XMLToolkit();
    }

    public void registerConfigChangeListener(ConfigChangeListener listener) {
        listeners.add(listener);
    }

    public void unregisterConfigChangeListener(ConfigChangeListener listener) {
        listeners.remove(listener);
    }

    public void notifyAccessPointConfigChanged() {
        // Listeners run on the calling thread while the set is iterated directly, so a callback
        // must not register or unregister listeners.
        for(ConfigChangeListener listener : listeners) {
            listener.accessPointConfigChanged();
        }
    }

    public void notifyLabelsConfigChanged(List<LabelId> labels) {
        for(ConfigChangeListener listener : listeners) {
            listener.labelConfigChanged(labels);
        }
    }

    public Map<String, Collection<ServiceAddress>> loadAccessPoints() throws FileNotFoundException, SerializeException {
        return this.serializer.parseServiceAddresses(accessPointConfigFile);
    }

    /**
     * The stream is closed in finally, so it is released even when parsing throws. The parsed
     * labels are copied into a new ArrayList before being returned.
     */
    public List<LabelId> loadLabels() throws FileNotFoundException, SerializeException {
        FileInputStream stream = null;

        try {
            stream = new FileInputStream(labelConfigFile);

            return new ArrayList<LabelId>(this.labelSerializer.parseXML(stream));
        } finally {
            StreamUtils.close(stream);
        }
    }

    /**
     * Listeners hear of the change only after the write returns; a SerializeException skips
     * notification entirely.
     */
    public void storeAccessPoints(Map<String, Collection<ServiceAddress>> accessPointMap) throws SerializeException {
        this.serializer.storeServiceAddress(accessPointMap, accessPointConfigFile);

        notifyAccessPointConfigChanged();
    }

    /**
     * Writes label range data to the label file through the access point serializer. No listener
     * is notified on this path.
     */
    public void storeLabels(List<Pair<Range<String>, Boolean>> labels, List<Address> rangesToQuery) throws SerializeException {
        this.serializer.storeLabelData(labels, labelConfigFile);
    }

    /**
     * Builds the DOM, writes it to the label file, then notifies with the same list that was
     * passed in. A failed transform throws before any listener is told.
     */
    public void storeLabels(List<LabelId> labels) throws SerializeException {
        Document doc = this.labelSerializer.toXML(labels);

        this.xmlToolkit.transform(new DOMSource(doc), new StreamResult(labelConfigFile));

        notifyLabelsConfigChanged(labels);
    }

}
