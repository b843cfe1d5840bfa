/*
 * Builds one operation-metrics document from a basic info packet and an extended info packet. Each
 * packet is included only when it is non-null and reports itself valid. Both kinds pass through
 * the shared appendInfoData, so they get the same inner structure under different wrapper
 * elements.
 */
package at.draverel.esl.xml;

import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.tcp.thinap.text.AbstractInfoPacket;
import at.draverel.toolkit.tcp.thinap.text.ExtendedInfoPacket;
import at.draverel.toolkit.tcp.thinap.text.InfoData;
import at.draverel.toolkit.tcp.thinap.text.InfoPacket;
import at.draverel.toolkit.xml.XMLSerializer;
import at.draverel.toolkit.xml.XMLToolkit;

import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Serialize an info packet and an extended info packet into an
 * operation-metrics XML document.
 */
public class OperationMetricsSerializer implements XMLSerializer<ExtendedInfoPacket> {
	
	private final XMLToolkit xmlToolkit;
	
	public OperationMetricsSerializer() throws InitializationException {
		this.xmlToolkit = new XMLToolkit();
	}
	
	/**
	 * If neither packet qualifies, the result is an empty operation-metrics root. For example, a
	 * null info packet with a valid extended packet yields only an extended-info-packet child.
	 */
	public Document toXML(InfoPacket infoPacket, ExtendedInfoPacket extendedInfoPacket) {
		Document document = xmlToolkit.newDocument();
		
		final Element operationMetricsElement = document.createElement("operation-metrics");
		
		if (infoPacket != null && infoPacket.isValid()) { 
			appendInfoPacket(infoPacket, operationMetricsElement, document);
		}
		
		if (extendedInfoPacket != null && extendedInfoPacket.isValid()) { 
			appendExtendedInfoPacket(extendedInfoPacket, operationMetricsElement, document);
		}
		
		document.appendChild(operationMetricsElement);
		
		return document;
	}	
	
	private void appendInfoPacket(InfoPacket infoPacket, Element root, Document document) {
		final Element infoPacketElement = document.createElement("info-packet");
		appendInfoData(infoPacket, infoPacketElement, document);		
		root.appendChild(infoPacketElement);
	}
	
	/**
	 * Append the message type and the infos of an {@link AbstractInfoPacket}
	 * to the target root element.
	 * 
	 * @param infoPacket {@link AbstractInfoPacket} to be appended
	 * @param root root {@link Element} to append the {@link InfoPacket} or {@link ExtendedInfoPacket}
	 * @param document document used to create the elements
	 */
	private void appendInfoData(AbstractInfoPacket infoPacket, Element root, Document document) {		
		// The packet type goes first as message-type, followed by one infos element that holds
		// every InfoData.
		final Element messageTypeElement = document.createElement("message-type");
		messageTypeElement.setTextContent(infoPacket.getType().toString());
		
		root.appendChild(messageTypeElement);
		
		final Element extendedInfosElement = document.createElement("infos");
		
		// Each InfoData becomes an info element with its category. Each map entry becomes an
		// info-entry with its key and one info-entry-value per list item, kept in list order.
		for (InfoData info : infoPacket.getInfos()) {
			Element headerInfoElement = null;
			final Element extendedInfoElement = document.createElement("info");
			extendedInfoElement.setAttribute("category", info.getInfoCategory());
			for(Map.Entry<String, List<String>> entry : info.getEntries().entrySet()) {
				// header-info is built once per info, sized from the first entry only. If that
				// entry has three values, headers "1", "2" and "3" are made, and later entries of
				// other sizes do not change them.
				if (headerInfoElement == null) {
					headerInfoElement = document.createElement("header-info");
					for (int index=0; index < entry.getValue().size(); index++) {
						final Element headerElement = document.createElement("header");
						headerElement.setAttribute("value", String.valueOf(index+1));
						headerInfoElement.appendChild(headerElement);
					}					
				}

				final Element extendedInfoEntryElement = document.createElement("info-entry");
				extendedInfoEntryElement.setAttribute("key", entry.getKey());
				for(String value : entry.getValue()) {
					final Element extendedInfoEntryValueElement = document.createElement("info-entry-value");
					extendedInfoEntryValueElement.setAttribute("value", value);
					extendedInfoEntryElement.appendChild(extendedInfoEntryValueElement);
				}
				extendedInfoElement.appendChild(extendedInfoEntryElement);
			}
			extendedInfosElement.appendChild(extendedInfoElement);
			// header-info is appended after all entries, so it is the last child of info. An info
			// with no entries gets no header-info.
			if (headerInfoElement != null) {
				extendedInfoElement.appendChild(headerInfoElement);
			}
		}
		
		root.appendChild(extendedInfosElement);
	}
	
	private void appendExtendedInfoPacket(
			ExtendedInfoPacket extendedInfoPacket, Element root, Document document) {
		final Element extendedInfoPacketElement = document.createElement("extended-info-packet");
		appendInfoData(extendedInfoPacket, extendedInfoPacketElement, document);		
		root.appendChild(extendedInfoPacketElement);
	}
}
