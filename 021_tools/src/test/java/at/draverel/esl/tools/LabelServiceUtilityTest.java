package at.draverel.esl.tools;

import at.draverel.esl.tools.config.LabelServiceUtility;
import at.draverel.toolkit.gui.wizard.WizardDialog;

import java.awt.Cursor;
import java.awt.Window;
import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The label service utility, given a server and an update configuration that needs no firmware,
 * goes on from the server page (the server's status) over the update page to the server's label
 * list, and shows it. It runs against the server of ToolsServerTest and needs a display (xvfb-run).
 */
public class LabelServiceUtilityTest {

    @BeforeClass
    public static void startServer() throws Throwable {
        ToolsServerTest.startServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        ToolsServerTest.stopServer();
    }

    @Test
    public void wizardShowsTheServersLabelList() throws Exception {
        final File configuration = File.createTempFile("ping", ".xml");
        FileUtils.write(configuration, "<update-config><updates><update name=\"ping\"/></updates></update-config>", "UTF-8");
        new Thread(() -> {
            try {
                new LabelServiceUtility(new String[] {"--serveraddress", "127.0.0.1", "--serverport", Integer.toString(ToolsServerTest.port),
                        "--config", configuration.getPath()}) {
                    @Override
                    protected void shutdown() {
                    }
                };
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }).start();
        WizardDialog dialog = ToolsServerTest.waitFor(() -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof WizardDialog && window.isShowing() && ((WizardDialog) window).getData().containsKey("labelConfiguration")) {
                    return (WizardDialog) window;
                }
            }
            return null;
        });
        Assert.assertNotNull(dialog.getData().get("serviceStatus"));
        // The wait cursor of the label page goes when the server's label list has come.
        ToolsServerTest.waitFor(() -> dialog.getCursor().getType() == Cursor.DEFAULT_CURSOR ? dialog : null);
        ToolsServerTest.click(ToolsServerTest.button(dialog, "Cancel"));
        configuration.delete();
    }
}
