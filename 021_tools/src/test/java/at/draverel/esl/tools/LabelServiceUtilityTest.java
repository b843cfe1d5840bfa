package at.draverel.esl.tools;

import at.draverel.esl.core.ServiceAddress;
import at.draverel.esl.tools.config.LabelServiceUtility;
import at.draverel.esl.tools.config.UpdateConfiguration;
import at.draverel.esl.tools.config.wizard.LabelWizard;
import at.draverel.esl.tools.config.wizard.ServerWizard;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.gui.wizard.WizardDialog;
import at.draverel.toolkit.gui.wizard.WizardModel;

import java.awt.Cursor;
import java.awt.Window;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The label service utility stops where its update page reads the maker's public key, which is not
 * here. The pages that need no key are tried on their own: the server page (the server's status)
 * goes on to the server's label list, which shows. It runs against the server of ToolsServerTest
 * and needs a display (xvfb-run).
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

    @Test(expected = InitializationException.class)
    public void utilityStopsAtTheMissingKey() throws Exception {
        new LabelServiceUtility(new String[0]);
    }

    @Test(expected = InitializationException.class)
    public void configWithoutFileStopsAtTheMissingKey() throws Exception {
        new LabelServiceUtility(new String[] { "--config" });
    }

    @Test
    public void serverPageGoesOnToTheServersLabelList() throws Exception {
        final WizardModel model = new WizardModel();
        model.addWizard(new ServerWizard());
        model.addWizard(new LabelWizard());
        final Map<String, Object> data = new HashMap<String, Object>();
        data.put("Server", new ServiceAddress(false, "127.0.0.1", ToolsServerTest.port, "admin", "admin"));
        data.put("labelConfiguration", new UpdateConfiguration(Collections.emptyList(), Collections.emptyList(), null, Collections.emptyList()));
        new Thread(() -> new WizardDialog(new JFrame(), "LabelServiceUtility", model, data, true)).start();
        WizardDialog dialog = ToolsServerTest.waitFor(() -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof WizardDialog && window.isShowing() && data.containsKey("serviceStatus")) {
                    return (WizardDialog) window;
                }
            }
            return null;
        });
        // The dialog shows once the server page has gone on to the label page; its wait cursor goes when the server's label list has come.
        ToolsServerTest.waitFor(() -> dialog.getCursor().getType() == Cursor.DEFAULT_CURSOR ? dialog : null);
        ToolsServerTest.click(ToolsServerTest.button(dialog, "Cancel"));
    }
}
