package at.draverel.esl.tools;

import at.draverel.esl.core.AccessPointRegistration;
import at.draverel.esl.core.LabelEvent;
import at.draverel.esl.core.ServiceAddress;
import at.draverel.esl.custom.level3.Level3Connector;
import at.draverel.esl.custom.level3.Level3Interface;
import at.draverel.esl.server.ServerChain;
import at.draverel.esl.server.Level1Server;
import at.draverel.esl.tools.db.DatabaseConnectorConfigurationGUI;
import at.draverel.esl.tools.softwareupdater.SoftwareUpdater;
import at.draverel.esl.tools.softwareupdater.controller.EditConfigurationController;
import at.draverel.esl.type.Article;
import at.draverel.esl.type.ArticleNumber;
import at.draverel.esl.type.Matching;
import at.draverel.esl.type.UpdateResult;
import at.draverel.toolkit.info.Info;

import com.welrilix.database.DatabaseConnector;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Starts a level 3 server as Server.main does, with the legacy web service and the database
 * connector of 024 among its plug-ins, on an empty Derby database in a temporary folder, and runs the
 * tools that work with a server against it. The windows need a display (xvfb-run).
 */
public class ToolsServerTest {

    /**
     * The plug-in of this test: it keeps the interface.
     */
    public static class Level3Plugin implements Level3Connector {
        static Level3Interface level3;

        public Level3Plugin(Level3Interface level3) {
            Level3Plugin.level3 = level3;
        }

        public void notifyArticleUpdated(Article article) {}
        public void notifyMatchingModified(Matching matching) {}
        public void notifyUpdateFinished(UpdateResult updateResult) {}
        public void notifyLabelStatusChanged() {}
        public void notifyLabelEvent(LabelEvent labelEvent) {}
        public void notifyEslProblem() {}
        public void run() {}
        public void cleanup(int exitCode) {}
        public void shutdown() {}
    }

    private static ServerChain chain;
    static int port;

    @BeforeClass
    public static void startServer() throws Throwable {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        chain = new ServerChain();
        port = chain.port;
        System.setProperty("java.util.prefs.userRoot", new File(chain.folder, "preferences").getPath());
        chain.addConnectors(Level3Plugin.class);
        chain.start("--level", "3");
    }

    @AfterClass
    public static void stopServer() throws Exception {
        if (chain != null) {
            chain.stop();
            FileUtils.deleteQuietly(chain.folder);
        }
    }

    /**
     * The settings window refuses to store while the server holds no database settings (no
     * database connector has run there); once one has run, it runs the article query to offer its
     * columns, stores the chosen mapping on the server (also with a custom field the connector has
     * not run with), and shows it again on Reload; a database connector started anew (as on the
     * server's restart) imports the articles by those settings.
     */
    @Test
    public void storedDatabaseSettingsImportTheArticles() throws Exception {
        JFrame frame = field(openSettings(), "frame");
        setText(find(button(frame, "Execute").getParent(), JTextField.class), "SELECT ART_NO, EAN, NAME, PRICE FROM ARTICLES");
        click(button(frame, "Store"));
        answer("Error updating configuration");
        frame.dispose();
        new DatabaseConnector(Level3Plugin.level3).shutdown();

        DatabaseConnectorConfigurationGUI gui = openSettings("shelf");
        frame = field(gui, "frame");
        AbstractButton execute = button(frame, "Execute");
        setText(find(execute.getParent(), JTextField.class), "SELECT ART_NO, EAN, NAME, PRICE FROM ARTICLES");
        click(execute);
        Map<String, JComboBox> mappings = field(gui, "fieldMappings");
        select(mappings.get("articleNumber"), "ART_NO");
        select(mappings.get("gtins"), "EAN");
        select(mappings.get("name"), "NAME");
        select(mappings.get("price"), "PRICE");
        click(button(frame, "Store"));
        answer("Configuration stored");
        click(button(frame, "Reload"));
        Assert.assertEquals("ART_NO", mappings.get("articleNumber").getSelectedItem());
        frame.dispose();

        DatabaseConnector connector = new DatabaseConnector(Level3Plugin.level3);
        try {
            Article article = null;
            for (int i = 0; i < 50 && article == null; i++) {
                Thread.sleep(200);
                article = Level3Plugin.level3.queryArticle(ArticleNumber.fromString("1001"));
            }
            Assert.assertNotNull(article);
            Assert.assertEquals("Apple juice 1 l", article.getValue("name"));
            Assert.assertEquals("[9001234567890]", article.getGtins().toString());
        } finally {
            connector.shutdown();
        }
    }

    /**
     * The updater lists the access points of the server named in its configuration, and asks each
     * of them (here the access point stand-in) for its status.
     */
    @Test
    public void softwareUpdaterListsTheServersAccessPoints() throws Exception {
        int accessPointPort = freePort();
        stubs.accesspoint.AccessPointStandIn.main(new String[] {"--access-point-id", "10001", "--port", Integer.toString(accessPointPort)});
        Level3Plugin.level3.getLevel2Interface().getLevel1Interface().registerAccessPoint(
                new AccessPointRegistration(10001, new ServiceAddress(false, "127.0.0.1", accessPointPort), new AccessPointRegistration.Configuration()));

        String configuration = FileUtils.readFileToString(SoftwareUpdater.CONFIG_FILE, "UTF-8");
        try {
            SoftwareUpdater updater = new SoftwareUpdater();
            EditConfigurationController controller = field(updater, "editConfigurationController");
            controller.storeCredentials("admin", "admin");
            controller.storeConfiguration(Collections.singletonMap("server",
                    Collections.singleton(new ServiceAddress(false, "127.0.0.1", port))));
            final JTable table = field(updater, "accessPointTable");
            String status = waitFor(() -> table.getRowCount() == 1 && "ONLINE".equals(String.valueOf(table.getValueAt(0, 5)))
                    ? table.getValueAt(0, 0) + " " + table.getValueAt(0, 2) : null);
            Assert.assertEquals("10001 " + Info.load(Level1Server.class).getVersion().getVersionString(), status);
            ((JFrame) SwingUtilities.getWindowAncestor(table)).dispose();
        } finally {
            FileUtils.write(SoftwareUpdater.CONFIG_FILE, configuration, "UTF-8");
        }
    }

    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    static <T> T waitFor(Callable<T> condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            T result = condition.call();
            if (result != null) {
                return result;
            }
            Thread.sleep(200);
        }
        throw new AssertionError("Not shown in time");
    }

    /**
     * Starts the settings window, answering its custom fields dialog (with the fields given, else
     * as offered) and the failed run of the empty article query.
     */
    private static DatabaseConnectorConfigurationGUI openSettings(String... customFields) throws Exception {
        final DatabaseConnectorConfigurationGUI[] gui = new DatabaseConnectorConfigurationGUI[1];
        new Thread(() -> {
            try {
                gui[0] = new DatabaseConnectorConfigurationGUI(new String[] {"--port", Integer.toString(port), "--location", "."});
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }).start();
        answer("Choose custom fields", customFields);
        answer("Cannot execute query");
        return waitFor(() -> gui[0]);
    }

    /**
     * Presses the first button of the dialog with this title once it shows, after typing the text
     * given into its text field.
     */
    private static void answer(final String title, String... text) throws Exception {
        JDialog dialog = waitFor(() -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing() && title.equals(((JDialog) window).getTitle())) {
                    return (JDialog) window;
                }
            }
            return null;
        });
        if (text.length > 0) {
            setText(find(dialog, JTextField.class), text[0]);
        }
        click(find(dialog, AbstractButton.class));
    }

    static AbstractButton button(Container container, String text) {
        return find(container, AbstractButton.class, text);
    }

    private static <T extends Component> T find(Container container, Class<T> type) {
        return find(container, type, null);
    }

    private static <T extends Component> T find(Container container, Class<T> type, String text) {
        for (Component component : container.getComponents()) {
            if (type.isInstance(component) && (text == null || text.equals(((AbstractButton) component).getText()))) {
                return type.cast(component);
            }
            if (component instanceof Container) {
                T found = find((Container) component, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Runs on the event thread and waits for it, so that dialogs the action opens block only there.
     */
    static void click(final AbstractButton button) throws Exception {
        SwingUtilities.invokeLater(() -> button.doClick());
        SwingUtilities.invokeAndWait(() -> {});
    }

    private static void setText(final JTextField field, final String text) throws Exception {
        SwingUtilities.invokeAndWait(() -> field.setText(text));
    }

    private static void select(final JComboBox comboBox, final Object item) throws Exception {
        SwingUtilities.invokeAndWait(() -> comboBox.setSelectedItem(item));
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object object, String name) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(object);
    }
}
