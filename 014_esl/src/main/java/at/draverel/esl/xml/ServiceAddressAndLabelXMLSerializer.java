/*
 * Reads and writes two kinds of XML files through a shared XMLToolkit. The first holds label
 * ranges under a LabelRangeList root, each a from/to pair of label strings with a selected flag.
 * The second holds service addresses grouped by a type string under a ServiceAddressList root.
 * Both store methods build a DOM document and pass it to writeFile, which writes it to the target
 * file with indentation. parseLabelWakeupStatistics reuses parseLabelData and expands every range
 * into one WakeupStatistic per hardware address, and the parsers find elements by tag name
 * anywhere below the root, keeping document order.
 */
package at.draverel.esl.xml;

import at.draverel.Pair;
import at.draverel.esl.core.ServiceAddress;
import at.draverel.esl.type.WakeupStatistic;
import at.draverel.esl.wireless.Address;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.Range;
import at.draverel.toolkit.xml.SerializeException;
import at.draverel.toolkit.xml.XMLToolkit;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ServiceAddressAndLabelXMLSerializer {

    public static final String TYPE_SERVER = "server";

    public static final String TYPE_AP = "accesspoint";

    public static final String TYPE_SELECTED = "selected";

    public static final String TYPE_NOT_SELECTED = "not selected";

    /**
     * Created once in the constructor and used by every method here, both to make new documents
     * and to read file roots.
     */
    private final XMLToolkit xmlToolkit;

    /**
     * Any InitializationException from creating the toolkit propagates, so no instance exists
     * without its toolkit.
     */
    public ServiceAddressAndLabelXMLSerializer() throws InitializationException {
        xmlToolkit = new XMLToolkit();
    }

    /**
     * Returns one pair per LabelRange element in document order, pairing a Range built from the
     * from and to attributes with the selected flag. A file with no such elements yields an empty
     * list rather than null. Lookup and parse errors come from the toolkit as
     * FileNotFoundException or SerializeException.
     */
    public List<Pair<Range<String>, Boolean>> parseLabelData(File labelDataFile) throws FileNotFoundException, SerializeException {
        Element root = xmlToolkit.getDocumentRootFromFile(labelDataFile);
        List<Pair<Range<String>, Boolean>> labelRangeList = new ArrayList<Pair<Range<String>, Boolean>>();
        NodeList labelRangeNodeList = root.getElementsByTagName("LabelRange");

        if (labelRangeNodeList != null && labelRangeNodeList.getLength() > 0) {
            for (int i = 0; i < labelRangeNodeList.getLength(); i++) {
                Element labelRangeElement = (Element) labelRangeNodeList.item(i);
                Range<String> labelRange = new Range<String>(labelRangeElement.getAttribute("from"), labelRangeElement.getAttribute("to"));
                // Boolean.valueOf gives true only for the text true in any letter case, so an
                // absent or differently spelled attribute reads as false.
                boolean selected = Boolean.valueOf(labelRangeElement.getAttribute("selected"));
                labelRangeList.add(new Pair(labelRange, selected));
            }
        }
        return labelRangeList;
    }

    /**
     * Writes the inverse of parseLabelData: each pair becomes a LabelRange element, with the flag
     * written as true or false so it parses back unchanged. The try block turns every failure,
     * including one raised inside writeFile, into a SerializeException.
     */
    public void storeLabelData(List<Pair<Range<String>, Boolean>> labels, File labelDataFile) throws SerializeException {
        try {
            Document document = xmlToolkit.newDocument();
            Element labelListElement = document.createElement("LabelRangeList");
            for (Pair<Range<String>, Boolean> rangePair : labels) {
                Element labelRangeElement = document.createElement("LabelRange");
                labelRangeElement.setAttribute("from", rangePair.getFirst().getFrom());
                labelRangeElement.setAttribute("to", rangePair.getFirst().getTo());
                labelRangeElement.setAttribute("selected", String.valueOf(rangePair.getSecond()));
                labelListElement.appendChild(labelRangeElement);
            }
            document.appendChild(labelListElement);
            writeFile(document, labelDataFile);
        } catch (Exception exc) {
            throw new SerializeException(exc);
        }
    }

    /**
     * Expands every stored range into individual labels. Both ends are parsed as Address strings,
     * and their hardware addresses bound an inclusive loop. For example, ends with hardware
     * addresses 10 and 12 give three statistics, for 10, 11 and 12, while a range whose start
     * exceeds its end adds nothing. The selected flag is ignored, and each entry is created with 0
     * as the second constructor argument.
     */
    public List<WakeupStatistic> parseLabelWakeupStatistics(File labelDataFile) throws FileNotFoundException, SerializeException {
        List<Pair<Range<String>, Boolean>> labelRangeList = parseLabelData(labelDataFile);
        List<WakeupStatistic> wakeupStatisticList = new ArrayList<WakeupStatistic>();
        for (Pair<Range<String>, Boolean> labelRange : labelRangeList) {
            long from = Address.fromString(labelRange.getFirst().getFrom()).getHardwareAddress();
            long to = Address.fromString(labelRange.getFirst().getTo()).getHardwareAddress();
            for (long i = from; i <= to; i++) {
                wakeupStatisticList.add(new WakeupStatistic(Address.fromId(i), 0));
            }
        }
        return wakeupStatisticList;
    }

    private void writeFile(Document document, File file) throws SerializeException {
        try {
            Source xmlSource = new DOMSource(document.getDocumentElement());
            // The file is addressed by the path of its URI, which is absolute, and StreamResult
            // writes to that location.
            Result xmlResult = new StreamResult(file.toURI().getPath());
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // INDENT alone turns on line breaks; this processor-specific key sets the nesting step
            // to four spaces.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
            transformer.transform(xmlSource, xmlResult);
        } catch (Exception exc) {
            throw new SerializeException(exc);
        }
    }

    /**
     * Each map key is written verbatim as the type attribute of every ServiceAddress element under
     * it, so parseServiceAddresses can regroup them. Element order follows the map's key iteration
     * order and then each collection's own order.
     */
    public void storeServiceAddress(Map<String, Collection<ServiceAddress>> serviceAddresses, File serviceAddressesFile) throws SerializeException {
        Document document = xmlToolkit.newDocument();
        Element serviceAddressListElement = document.createElement("ServiceAddressList");
        for (String type : serviceAddresses.keySet()) {
            for (ServiceAddress serviceAddress : serviceAddresses.get(type)) {
                Element serviceAddressElement = toXML(serviceAddress, type, document);
                serviceAddressListElement.appendChild(serviceAddressElement);
            }
        }
        document.appendChild(serviceAddressListElement);
        writeFile(document, serviceAddressesFile);
    }

    private Element toXML(ServiceAddress serviceAddress, String type, Document document) {
        Element serviceAddressElement = document.createElement("ServiceAddress");
        serviceAddressElement.setAttribute("type", type);
        serviceAddressElement.setAttribute("host", serviceAddress.getHost());
        serviceAddressElement.setAttribute("port", String.valueOf(serviceAddress.getPort()));
        return serviceAddressElement;
    }

    public Map<String, Collection<ServiceAddress>> parseServiceAddresses(File serviceAddressesFile) throws FileNotFoundException, SerializeException {
        Map<String, Collection<ServiceAddress>> serviceAddressMap = new HashMap<String, Collection<ServiceAddress>>();
        Element root = xmlToolkit.getDocumentRootFromFile(serviceAddressesFile);
        NodeList serviceAddressNodeList = root.getElementsByTagName("ServiceAddress");

        if (serviceAddressNodeList != null && serviceAddressNodeList.getLength() > 0) {
            for (int i = 0; i < serviceAddressNodeList.getLength(); i++) {
                Element serviceAddressElement = (Element) serviceAddressNodeList.item(i);
                String type = serviceAddressElement.getAttribute("type");
                String host = serviceAddressElement.getAttribute("host");
                // Integer.valueOf throws NumberFormatException for a missing or non-numeric port,
                // and it is not caught here, so it reaches the caller.
                int port = Integer.valueOf(serviceAddressElement.getAttribute("port"));
                // Builds the grouping lazily: the first element of a type creates its list and
                // later ones append to it. As a result every key maps to a non-empty list in
                // document order.
                if (!serviceAddressMap.containsKey(type)) {
                    serviceAddressMap.put(type, new ArrayList<ServiceAddress>());
                }
                serviceAddressMap.get(type).add(new ServiceAddress(false, host, port));
            }
        }
        return serviceAddressMap;
    }

}
