/*
 * Serializes a roaming table to XML with the DOM serializer and the toolkit transform, then parses
 * the bytes back with RoamingTableSAXXMLSerializer. It checks that the sync profile and the one
 * roaming assignment survive the round trip.
 */
package at.draverel.esl.xml.sax;

import static org.junit.Assert.assertEquals;

import at.draverel.esl.core.WirelessChannel;
import at.draverel.esl.core.labeltype.LabelType;
import at.draverel.esl.core.labeltype.LabelTypeMapping;
import at.draverel.esl.core.security.Key;
import at.draverel.esl.wireless.Address;
import at.draverel.esl.wireless.ChannelTableEntry;
import at.draverel.esl.wireless.RoamingAssignment;
import at.draverel.esl.wireless.RoamingTable;
import at.draverel.esl.wireless.SyncProfile;
import at.draverel.esl.xml.RoamingTableXMLSerializer;
import at.draverel.toolkit.xml.XMLToolkit;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Collections;

import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.junit.Test;

/**
 * The access point reads the server's roaming table with the SAX serializer: the sync profile the
 * server chose must arrive.
 */
public class RoamingTableSAXXMLSerializerTest {

    @Test
    public void syncProfileReachesTheAccessPoint() throws Exception {
        // One channel table entry and one assignment. SUPER_FAST_RESPONSE is a profile other than
        // NORMAL, so matching it shows the value was carried across.
        RoamingTable roamingTable = new RoamingTable(0, 10, 5,
                Collections.singletonList(new ChannelTableEntry(1, WirelessChannel.CHANNEL_3)),
                Collections.singletonList(new RoamingAssignment(Address.fromId(0xB1000123L), null, LabelType.G1_0160_BW_000, 1)),
                false, false, true, Key.emptyKey(), SyncProfile.SUPER_FAST_RESPONSE);

        ByteArrayOutputStream xml = new ByteArrayOutputStream();
        // The DOM document becomes bytes in memory, the form the SAX parser reads.
        new XMLToolkit().transform(new DOMSource(new RoamingTableXMLSerializer().toXML(roamingTable)), new StreamResult(xml));
        RoamingTable parsed = new RoamingTableSAXXMLSerializer().parseXML(new ByteArrayInputStream(xml.toByteArray()),
                new LabelTypeMapping() {
                    public LabelType getTypeForLabelId(long labelId) {
                        return LabelType.UNKNOWN;
                    }
                });

        assertEquals(SyncProfile.SUPER_FAST_RESPONSE, parsed.getSyncProfile());
        assertEquals(1, parsed.getRoamingAssignments().size());
    }
}
