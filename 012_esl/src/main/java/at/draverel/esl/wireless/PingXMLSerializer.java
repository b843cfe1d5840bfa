/*
 * Converts Ping objects to and from a DOM element named "ping" that stores each field as a string
 * attribute. toXML writes the fields through their text forms, and parsePing reads them back
 * through the matching parsers. The time goes through XMLToolkit in both directions, so a restored
 * ping keeps its original time rather than the parse time.
 */
package at.draverel.esl.wireless;

import at.draverel.esl.core.Page;
import at.draverel.esl.core.PowerStatus;
import at.draverel.esl.core.SyncQuality;
import at.draverel.esl.type.LabelErrors;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.Version;
import at.draverel.toolkit.xml.XMLSerializer;
import at.draverel.toolkit.xml.XMLToolkit;

import org.joda.time.DateTime;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PingXMLSerializer implements XMLSerializer<Ping> {
	
	/**
	 * Shared by toXML and parsePing so that time is formatted and parsed the same way.
	 */
	private final XMLToolkit xmlToolkit = new XMLToolkit();
	
	public PingXMLSerializer() throws InitializationException {
	}
	
	public Element toXML(final Document document, final Ping ping) {
		final Element pingElement = document.createElement("ping");
		pingElement.setAttribute("keys-not-programmed", String.valueOf(ping.areKeysNotProgrammed()));
		// The page attribute is written only for a non-null page; parsePing turns a missing
		// attribute back into null.
		if (ping.getCurrentPage() != null) {
			pingElement.setAttribute("page", String.valueOf(ping.getCurrentPage().getPageIndex()));
		}
		pingElement.setAttribute("version", ping.getFirmwareVersion().getVersionString());
		pingElement.setAttribute("label-errors", String.valueOf(ping.getLabelErrors().getErrorCode()));
		pingElement.setAttribute("power-status", ping.getPowerStatus().name());
		pingElement.setAttribute("sync-quality", String.valueOf(ping.getSyncQuality().getSyncQualityValue()));
		pingElement.setAttribute("key-unset", String.valueOf(ping.isKeyUnset()));
		// Formats the stored time of the ping, not the time of serialization.
		pingElement.setAttribute("time", xmlToolkit.formatTime(ping.getTime()));
		return pingElement;
	}
	
	public Ping parsePing(final Element element) {
		// DOM returns an empty string for a missing attribute, and Boolean.valueOf turns that into
		// false, so absent flags read as false.
		final boolean keysNotProgrammed = Boolean.valueOf(element.getAttribute("keys-not-programmed"));
		final boolean keyUnset = Boolean.valueOf(element.getAttribute("key-unset"));
		final Version version = Version.fromString(element.getAttribute("version"));
		final PowerStatus powerStatus = PowerStatus.fromString(element.getAttribute("power-status"));
		final SyncQuality syncQuality = SyncQuality.valueOf(element.getAttribute("sync-quality"));
		final LabelErrors labelErrors = LabelErrors.valueOf(element.getAttribute("label-errors"));
		final Page page = element.hasAttribute("page") ? Page.valueOf(Integer.valueOf(element.getAttribute("page"))) : null;
		final DateTime time = xmlToolkit.parseTime(element.getAttribute("time"));
		// Calls the constructor that takes a time, so the restored time from the XML is kept
		// instead of the current time.
		return new Ping(time, version, syncQuality, keyUnset, keysNotProgrammed, powerStatus, page, labelErrors);
	}
	
}
