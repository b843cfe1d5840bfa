/*
 * Checks how ConfigurationLoader turns a list of --config XML files into thin access point
 * configurations. Each helper file wraps its entries in one AccessPointControllerConfigurations
 * root. The tests check the result order, the web ports counted up from the port given to the
 * loader, and which files are dropped.
 */
package at.draverel.esl.accesspoint.controller;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The controller's --config files, as the headless start reads them.
 */
public class ConfigurationLoaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes the entries, wrapped in the root element, into a new file of the temporary folder and
     * returns its path; the rule removes the folder after each test.
     */
    private String file(String name, String entries) throws Exception {
        File file = folder.newFile(name);
        FileUtils.writeStringToFile(file, "<AccessPointControllerConfigurations>" + entries + "</AccessPointControllerConfigurations>", "UTF-8");
        return file.getPath();
    }

    @Test
    public void accessPointsOfAFileAreSortedByIdAndEveryOneGetsItsOwnWebPort() throws Exception {
        String first = file("a.xml", "<AccessPointControllerConfiguration id=\"9002\" address=\"127.0.0.1\" port=\"7400\"/>"
                + "<AccessPointControllerConfiguration id=\"1001\" address=\"127.0.0.1\" port=\"7360\"/>");
        String second = file("b.xml", "<AccessPointControllerConfiguration id=\"9001\" address=\"127.0.0.1\" port=\"7353\"/>");

        // The first file is named twice but adds its entries only once, so three entries come
        // back. They appear in file order, sorted by id within a file (1001, 9002, then 9001), and
        // the web ports count up from 8080 in that order: 8080, 8081, 8082.
        List<ThinAccessPointConfiguration> configurations = new ConfigurationLoader(8080).loadConfigurationsFromFiles(Arrays.asList(first, second, first));

        assertEquals(3, configurations.size());
        assertEquals(1001, configurations.get(0).getAccessPointId());
        assertEquals(7360, configurations.get(0).getRemotePort());
        assertEquals(8080, ((StandaloneThinAccessPointWebServerConfiguration) configurations.get(0).getServerConfiguration()).getPort());
        assertEquals(9002, configurations.get(1).getAccessPointId());
        assertEquals(8081, ((StandaloneThinAccessPointWebServerConfiguration) configurations.get(1).getServerConfiguration()).getPort());
        assertEquals(9001, configurations.get(2).getAccessPointId());
        assertEquals(8082, ((StandaloneThinAccessPointWebServerConfiguration) configurations.get(2).getServerConfiguration()).getPort());
    }

    @Test
    public void aFileWithAnEntryWithoutPortIsSkipped() throws Exception {
        String bad = file("bad.xml", "<AccessPointControllerConfiguration id=\"9001\" address=\"127.0.0.1\"/>");
        String good = file("good.xml", "<AccessPointControllerConfiguration id=\"9003\" address=\"127.0.0.1\" port=\"7353\"/>");

        // One entry without a port drops its whole file, and a path that does not exist is passed
        // over; neither stops the loading, so only 9003 remains.
        List<ThinAccessPointConfiguration> configurations = new ConfigurationLoader(8080).loadConfigurationsFromFiles(Arrays.asList(bad, "missing.xml", good));

        assertEquals(1, configurations.size());
        assertEquals(9003, configurations.get(0).getAccessPointId());
    }
}
