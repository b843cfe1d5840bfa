/*
 * Feeds a roaming table document into a thick access point's status updater. It then reads the
 * registered labels back through the content producer that serves them. It checks two things:
 * accepting the table alone does not change the listing, and updateRegisteredLabelsDocument lists
 * every address sorted.
 */
package at.draverel.esl.accesspoint;

import static org.junit.Assert.assertEquals;

import at.draverel.esl.accesspoint.usb.MemoryBackendControl;
import at.draverel.esl.accesspoint.usb.USBAccessPointSystemAttributes;
import at.draverel.esl.admin.platform.config.manager.AccessPointConfigurationManager;
import at.draverel.esl.admin.platform.config.storage.DefaultAccessPointConfigurationStorage;
import at.draverel.esl.admin.platform.config.storage.MemoryPlatformStorage;
import at.draverel.esl.core.ConnectionStatus;
import at.draverel.toolkit.info.Info;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

/**
 * The registered labels of a roaming table the server sent, as /service/labels/registered.xml
 * gives them.
 */
public class RegisteredLabelsTest {

    /**
     * Three addresses in unsorted order. Two are assigned to access point 50001 and one to access
     * point 4, yet all three must be listed.
     */
    private static final String ROAMING_TABLE = "<roaming-table valid-for-minutes=\"10\" ping-interval=\"5\"><channel-table/><roaming-assignments>"
            + "<roaming address=\"B3001236\" access-point=\"50001\"/><roaming address=\"B3001234\" access-point=\"50001\"/>"
            + "<roaming address=\"B3001235\" access-point=\"4\"/></roaming-assignments></roaming-table>";

    @Test
    public void registeredLabelsAreListedSortedOnceTheDocumentIsUpdated() throws Exception {
        AccessPointConfigurationManager configurationManager = new AccessPointConfigurationManager(new MemoryBackendControl(),
                new DefaultAccessPointConfigurationStorage(new MemoryPlatformStorage()));
        // The access point id 50001 matches two of the roaming assignments above.
        AccessPointThickServiceStatusUpdater updater = new AccessPointThickServiceStatusUpdater(configurationManager,
                new USBAccessPointSystemAttributes(50001), new AccessPointRuntimeConfiguration(Info.load(AccessPoint.class), 8080, null, false),
                ConnectionStatus.ONLINE);

        // After the table is parsed and accepted, the listing must still be empty, with count 0.
        updater.roamingTableChanged(updater.parseRoamingTable(new ByteArrayInputStream(ROAMING_TABLE.getBytes("UTF-8")), "server", "127.0.0.1"));
        assertEquals("<registered-labels count=\"0\"></registered-labels>", registered(updater));

        // Only this call rebuilds the list. The addresses come out sorted (…1234, …1235, …1236),
        // while the input order was …1236, …1234, …1235.
        updater.updateRegisteredLabelsDocument();
        assertEquals("<registered-labels count=\"3\"><label address=\"B3001234\" /><label address=\"B3001235\" /><label address=\"B3001236\" /></registered-labels>",
                registered(updater));
    }

    private static String registered(AccessPointThickServiceStatusUpdater updater) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        updater.getRegisteredLabelsContentProducer("/xsl/accesspoint.xsl").writeTo(out);
        String xml = out.toString("UTF-8");
        // Cuts off the XML declaration and the stylesheet instruction, so the assertions compare
        // only the element content.
        return xml.substring(xml.indexOf("<registered-labels"));
    }
}
