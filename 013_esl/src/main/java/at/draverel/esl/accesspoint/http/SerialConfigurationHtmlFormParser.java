/*
 * Moves serial (wiSpy) settings between submitted HTML form data, a ConfigurationForm of string
 * values named "serial-form", and a SerialConfiguration object. The same five keys link all three:
 * parsing fills the form from the request, updateValues fills it from a configuration, and
 * toSerialConfiguration builds a configuration back from it. toXML adds the list of every
 * ChannelFilterBandwidth constant to a document.
 */
package at.draverel.esl.accesspoint.http;

import at.draverel.esl.accesspoint.serial.ChannelFilterBandwidth;
import at.draverel.esl.accesspoint.serial.SerialConfiguration;
import at.draverel.esl.admin.ConfigurationForm;
import at.draverel.toolkit.http.HttpFormParser;
import at.draverel.toolkit.xml.SerializeException;

import org.apache.http.HttpEntity;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SerialConfigurationHtmlFormParser {

    public ConfigurationForm parseSerialConfigurationForm(HttpEntity body) throws SerializeException {
        // Any failure while reading the form is rethrown as SerializeException, so callers handle
        // a single exception type.
        try {
            HttpFormParser formParser = new HttpFormParser(body);
            ConfigurationForm serialForm = new ConfigurationForm("serial-form");
            // The flag is normalized to "true" or "false"; the other fields stay raw strings,
            // unchecked until toSerialConfiguration converts them.
            serialForm.setValue("wiSpyEnabled", String.valueOf(formParser.getBooleanValue("wiSpyEnabled")));
            serialForm.setValue("startFrequency", formParser.getValue("startFrequency"));
            serialForm.setValue("endFrequency", formParser.getValue("endFrequency"));
            serialForm.setValue("numberOfSweeps", formParser.getValue("numberOfSweeps"));
            serialForm.setValue("channelFilterBandwidth", formParser.getValue("channelFilterBandwidth"));
            return serialForm;
        } catch (Exception exc) {
            throw new SerializeException(exc);
        }
    }

    public ConfigurationForm updateValues(ConfigurationForm serialForm, SerialConfiguration serialConfiguration) {
        serialForm.setValue("wiSpyEnabled", String.valueOf(serialConfiguration.isWiSpyEnabled()));
        // When disabled, the four tuning fields are set to null so the form does not keep values
        // from earlier input.
        if (serialConfiguration.isWiSpyEnabled()) {
            serialForm.setValue("startFrequency", String.valueOf(serialConfiguration.getStartFrequency()));
            serialForm.setValue("endFrequency", String.valueOf(serialConfiguration.getEndFrequency()));
            serialForm.setValue("numberOfSweeps", String.valueOf(serialConfiguration.getNumberOfSweeps()));
            serialForm.setValue("channelFilterBandwidth", serialConfiguration.getFilterBandwidth().name());
        } else {
            serialForm.setValue("startFrequency", null);
            serialForm.setValue("endFrequency", null);
            serialForm.setValue("numberOfSweeps", null);
            serialForm.setValue("channelFilterBandwidth", null);
        }
        return serialForm;
    }

    public SerialConfiguration toSerialConfiguration(ConfigurationForm serialForm) {
        // Boolean.valueOf yields true only for "true" in any case; null or other text means
        // disabled.
        boolean wiSpyEnabled = Boolean.valueOf(serialForm.getValue("wiSpyEnabled"));
        if (wiSpyEnabled) {
            // Only reached when enabled; a missing or non-numeric value makes Long.valueOf or
            // Integer.valueOf throw NumberFormatException.
            long startFrequency = Long.valueOf(serialForm.getValue("startFrequency"));
            long endFrequency = Long.valueOf(serialForm.getValue("endFrequency"));
            int numberOfSweeps = Integer.valueOf(serialForm.getValue("numberOfSweeps"));
            // Upper-casing lets the name match in any case; a null value here throws
            // NullPointerException.
            ChannelFilterBandwidth bandwidth = ChannelFilterBandwidth.valueOf(serialForm.getValue("channelFilterBandwidth").toUpperCase());
            return new SerialConfiguration(wiSpyEnabled, startFrequency, endFrequency, numberOfSweeps, bandwidth);
        }
        // When disabled, the remaining form values are ignored and the no-argument configuration
        // is returned.
        return new SerialConfiguration();
    }

    /**
     * The list is appended under the document's root element, so the document must already have
     * one.
     */
    public Document toXML(Document document) {
        Element bandwidthListElement = document.createElement("ChannelFilterBandwidthList");
        for (ChannelFilterBandwidth bandwidth : ChannelFilterBandwidth.values()) {
            bandwidthListElement.appendChild(toXML(bandwidth, document));
        }
        document.getDocumentElement().appendChild(bandwidthListElement);
        return document;
    }

    private Element toXML(ChannelFilterBandwidth bandwidth, Document document) {
        Element bandwidthElement = document.createElement("ChannelFilterBandwidth");
        bandwidthElement.setAttribute("bandwidth", String.valueOf(bandwidth.getBandwidth()));
        bandwidthElement.setAttribute("name", bandwidth.name());
        return bandwidthElement;
    }
}
