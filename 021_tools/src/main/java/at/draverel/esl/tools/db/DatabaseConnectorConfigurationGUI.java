/*
 * Runs a Swing tool that edits the database connector settings kept as Configuration records on an
 * ESL server at localhost. The constructor parses command-line options, resolves the server root
 * directory, checks that the server answers, asks in a modal dialog for the custom article fields,
 * and then builds a form with one mapping and one conversion combo box per field.
 * loadConfiguration fills the form from the server's records and remembers each record it finds.
 * onExecuteQueryButton runs the article query through Hibernate so the mapping boxes list the
 * result's column names. onStoreConfigurationButton writes the edited values back, but only into
 * records that loadConfiguration remembered.
 */
package at.draverel.esl.tools.db;

import static javax.swing.JOptionPane.ERROR_MESSAGE;
import static javax.swing.JOptionPane.INFORMATION_MESSAGE;
import static javax.swing.JOptionPane.showMessageDialog;

import at.draverel.esl.gui.ESLFrame;
import at.draverel.esl.gui.editor.IntegerEditor;
import at.draverel.esl.gui.editor.StringEditor;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.WebserviceDatasetRegistry;
import at.draverel.esl.persistence.dataset.WebserviceDataset;
import at.draverel.esl.persistence.record.Configuration;
import at.draverel.esl.service.ServiceClient;
import at.draverel.esl.toolkit.file.DynamicJarFileLoader;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.authentication.UserId;
import at.draverel.toolkit.gui.GUIUtils;
import at.draverel.toolkit.gui.IconUtils;
import at.draverel.toolkit.gui.SpringUtilities;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.string.Conversion;

import com.google.common.base.Predicate;
import com.google.common.base.Splitter;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;

import joptsimple.OptionParser;
import joptsimple.OptionSet;
import joptsimple.OptionSpec;

import org.apache.commons.io.FileUtils;
import org.hibernate.HibernateException;
import org.hibernate.SQLQuery;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.classic.Session;
import org.hibernate.transform.AliasToEntityMapResultTransformer;

public class DatabaseConnectorConfigurationGUI {

    /**
     * Set once in the static block below, which initializes logging before the logger is obtained,
     * so every instance method can log from the start.
     */
    static ESLLogger logger;

    static {
        ESLLogger.initLogger(true);
        logger = ESLLogger.getLogger(DatabaseConnectorConfigurationGUI.class);
    }

    private final ESLFrame                          frame;
    private final WebserviceDataset<Configuration>  configurationDataset;
    private final IntegerEditor                     reloadSecondsEditor;
    /**
     * Server record for key pluginDbReloadSeconds. It stays null until loadConfiguration finds
     * that key, and onStoreConfigurationButton refuses to store while this record or either of the
     * next two records is null.
     */
    private       Configuration                     reloadConfiguration;
    /**
     * Holds a path that is either absolute or relative to location, as resolved by
     * getConfigurationFile.
     */
    private       StringEditor                      configurationFileEditor;
    private       Configuration                     configurationFileConfiguration;
    /**
     * Holds raw SQL that onExecuteQueryButton hands to Hibernate as a native query.
     */
    private       StringEditor                      queryEditor;
    private       Configuration                     queryConfiguration;

    /**
     * Any exception from the constructor is printed, shown in a dialog and ends the process with
     * status 1. This includes the InitializationException raised when the server does not answer.
     */
    public static void main(String[] args) {
        try {
            GUIUtils.setSystemLookAndFeel();
            new DatabaseConnectorConfigurationGUI(args);
        } catch (Exception exc) {
            exc.printStackTrace();
            showMessageDialog(null, exc.getMessage(), "Error starting application", ERROR_MESSAGE);
            System.exit(1);
        }
    }

    /**
     * Keyed by field name: the custom fields plus the four standard ones. Each combo box lists the
     * query's column names plus an empty entry, and the selected column becomes the stored
     * mapping.
     */
    private Map<String, JComboBox>      fieldMappings                   = new HashMap<>();
    private Map<String, JComboBox>      fieldConversions                = new HashMap<>();
    /**
     * Holds only the records loadConfiguration found for a field. Fields without an entry here, or
     * in the mapping map below, are skipped when storing.
     */
    private Map<String, Configuration>  fieldConversionsConfigurations  = new HashMap<>();
    private Map<String, Configuration>  fieldMappingConfigurations      = new HashMap<>();
    /**
     * Server root directory. It is non-null once the constructor passes option handling, because
     * every path that leaves it unset calls System.exit.
     */
    private File                        location;

    /**
     * The order matters. The server must answer before the frame is built. The custom fields must
     * be known before the form, because each field gets a row in both panels. The stored values
     * are loaded only after the frame has been laid out.
     */
    public DatabaseConnectorConfigurationGUI(String[] args) throws InitializationException, IOException {
        OptionParser parser = new OptionParser();
        // Port defaults to 8000, and user and password both default to admin. Location has no
        // default, which leads to the directory chooser below.
        OptionSpec<Integer> optionPort = parser.accepts("port", "Server port").withRequiredArg().ofType(Integer.class).defaultsTo(8000);
        OptionSpec<String> optionServerUsername = parser.accepts("user", "User of ESL server").withRequiredArg().ofType(String.class).defaultsTo("admin");
        OptionSpec<String> optionServerPassword = parser.accepts("password", "Password for user of ESL server").withRequiredArg().ofType(String.class).defaultsTo("admin");
        OptionSpec<String> optionServerLocation = parser.accepts("location", "Root directory of server").withRequiredArg().ofType(String.class);
        OptionSpec<Void> optionHelp = parser.accepts("help", "Show this help");

        OptionSet options = parser.parse(args);
        // Help output exits before any dialog or server contact happens.
        if (options.has(optionHelp)) {
            parser.printHelpOn(System.out);
            System.exit(0);
        }
        int port = options.valueOf(optionPort);
        String user = options.valueOf(optionServerUsername);
        String password = options.valueOf(optionServerPassword);
        String locationString = options.valueOf(optionServerLocation);

        location = null;
        // A location given on the command line is used as it is. Only a directory picked in the
        // chooser goes through isValidServerDirectory.
        if (locationString != null && !locationString.isEmpty()) {
            location = new File(locationString);
        } else {
            showMessageDialog(null, "Please specify the ESL server's root directory", "No server root directory specified", JOptionPane.WARNING_MESSAGE);
            JFileChooser fileChooser = new JFileChooser();
            fileChooser.setMultiSelectionEnabled(false);
            fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            // Cancelling the chooser or picking an invalid directory ends the process with status
            // 1.
            if (fileChooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
                location = fileChooser.getSelectedFile();
                if (!isValidServerDirectory(location)) {
                    logger.warn("No valid server location specified");
                    showMessageDialog(null, "The specified location is not a valid server directory", "Invalid server directory", ERROR_MESSAGE);
                    System.exit(1);
                }
            } else {
                logger.warn("No server location specified");
                System.exit(1);
            }
        }
        // Load server drivers
        new DynamicJarFileLoader(new File[]{
                location,
                new File(location, "drivers"),
                new File(location, "lib")
        });
        // Connect to server
        ServiceClient serviceClient = new ServiceClient("localhost", port, false);
        serviceClient.setCredentials(user, password);
        // Check server availability
        try {
            // The server is always addressed as localhost on the chosen port. Any failure of the
            // status query, such as a refused connection, aborts startup as an
            // InitializationException, which main reports.
            serviceClient.queryServiceStatus();
        } catch (Exception exc) {
            throw new InitializationException(exc);
        }

        // The frame and the dataset must exist before showCustomFieldEditWindow runs: the dialog
        // uses the frame as its owner and reloads the dataset.
        frame = new ESLFrame(IconUtils.loadApplicationIcons("DatabaseConnectorConfigurationGUI"));
        WebserviceDatasetRegistry datasetRegistry = new WebserviceDatasetRegistry(serviceClient.getHttpServiceClient());
        // Datasets
        configurationDataset = datasetRegistry.registerDataset(Configuration.class);

        // Show custom fields editor window and wait for input
        List<String> customFields;
        try {
            customFields = showCustomFieldEditWindow();
        } catch (Exception exc) {
            throw new InitializationException(exc);
        }
        // Add standard fields
        customFields.add("articleNumber");
        customFields.add("gtins");
        customFields.add("name");
        customFields.add("price");

        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.setLayout(new BorderLayout());
        JPanel topPanel = new JPanel(new SpringLayout());
        topPanel.setBorder(BorderFactory.createTitledBorder("Configuration"));
        topPanel.add(new JLabel("Server directory:"));
        JTextField serverDirectoryEditor = new JTextField(30);
        serverDirectoryEditor.setEditable(false);
        serverDirectoryEditor.setText(location.getAbsolutePath());
        topPanel.add(serverDirectoryEditor);
        topPanel.add(new JLabel("Reload seconds:"));
        // Accepts 0 up to Integer.MAX_VALUE seconds.
        reloadSecondsEditor = new IntegerEditor(0, Integer.MAX_VALUE);
        topPanel.add(reloadSecondsEditor.getEditorComponent());
        topPanel.add(new JLabel("Configuration file:"));
        configurationFileEditor = new StringEditor(false);
        topPanel.add(configurationFileEditor.getEditorComponent());
        // queryPanel holds only the label, while queryRowPanel holds the editor and the Execute
        // button. Together they fill the top grid's two columns as one label–editor pair.
        JPanel queryPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
        JPanel queryRowPanel = new JPanel(new SpringLayout());
        queryPanel.add(new JLabel("Article query:"));
        queryEditor = new StringEditor(false);
        queryRowPanel.add(queryEditor.getEditorComponent());
        topPanel.add(queryPanel);
        JButton executeQueryButton = new JButton("Execute");
        executeQueryButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onExecuteQueryButton();
            }
        });
        queryRowPanel.add(executeQueryButton);
        // One row with two columns, so the button sits to the right of the query editor.
        SpringUtilities.makeCompactGrid(queryRowPanel, 1, 2, 0, 0, 10, 0);
        topPanel.add(queryRowPanel);
        // topPanel holds 8 components (three label–editor pairs plus the two query panels), which
        // gives 8 / 2 = 4 rows of two columns.
        SpringUtilities.makeCompactGrid(topPanel, topPanel.getComponentCount() / 2, 2, 20, 20, 10, 10);

        JPanel centerPanel = new JPanel(new BorderLayout());
        JPanel innerPanel = new JPanel(new BorderLayout());
        JPanel mappingPanel = new JPanel(new SpringLayout());
        mappingPanel.setBorder(BorderFactory.createTitledBorder("Field mappings"));
        for (String customField : customFields) {
            mappingPanel.add(new JLabel(customField));
            // The model starts empty. loadConfiguration and later query runs fill it.
            JComboBox comboBox = new JComboBox(new DefaultComboBoxModel());
            comboBox.setEditable(false);
            mappingPanel.add(comboBox);
            fieldMappings.put(customField, comboBox);
        }
        SpringUtilities.makeCompactGrid(mappingPanel, mappingPanel.getComponentCount() / 2, 2, 20, 20, 10, 10);
        innerPanel.add(mappingPanel, BorderLayout.PAGE_START);

        JPanel conversionPanel = new JPanel(new SpringLayout());
        conversionPanel.setBorder(BorderFactory.createTitledBorder("Field conversions"));
        // TO_BATMAN is never offered as a choice. Collections2.filter returns a filtered view, and
        // toArray copies it per field below.
        Collection<Conversion> conversions = Collections2.filter(Lists.newArrayList(Conversion.values()), new Predicate<Conversion>() {
            @Override
            public boolean apply(Conversion conversion) {
                return conversion != Conversion.TO_BATMAN;
            }
        });
        for (String customField : customFields) {
            conversionPanel.add(new JLabel(customField));
            // Each combo box gets its own model built from a fresh array, so a selection in one
            // box does not change the others.
            JComboBox comboBox = new JComboBox(new DefaultComboBoxModel(conversions.toArray()));
            // DEFAULT stays selected unless loadConfiguration finds a stored conversion for this
            // field.
            comboBox.setSelectedItem(Conversion.DEFAULT);
            comboBox.setEditable(false);
            conversionPanel.add(comboBox);
            fieldConversions.put(customField, comboBox);
        }
        SpringUtilities.makeCompactGrid(conversionPanel, conversionPanel.getComponentCount() / 2, 2, 20, 20, 10, 10);
        innerPanel.add(conversionPanel, BorderLayout.PAGE_END);
        // The scroll pane keeps the frame usable when many custom fields add more rows than the
        // fixed frame height can show.
        centerPanel.add(new JScrollPane(innerPanel), BorderLayout.CENTER);

        JPanel bottomPanel = new JPanel(new FlowLayout());
        JButton storeConfigurationButton = new JButton("Store");
        storeConfigurationButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onStoreConfigurationButton();
            }
        });
        bottomPanel.add(storeConfigurationButton);
        JButton reloadConfigurationButton = new JButton("Reload");
        reloadConfigurationButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onReloadConfigurationButton();
            }
        });
        bottomPanel.add(reloadConfigurationButton);

        frame.add(topPanel, BorderLayout.NORTH);
        frame.add(centerPanel, BorderLayout.CENTER);
        frame.add(bottomPanel, BorderLayout.SOUTH);

        frame.setPreferredSize(new Dimension(650, 600));
        frame.pack();
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);

        // Loads the stored values first, then runs the query once so the mapping combo boxes list
        // the query's columns. Both come after pack: the editors are filled on the event thread,
        // which must not lay out text while this thread lays out the frame.
        loadConfiguration();
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                onExecuteQueryButton();
            }
        });
    }

    /**
     * Reloads the configuration records and takes the value of key articleCustomFields as the
     * starting text. It then blocks in a modal dialog until the user confirms, stores the
     * confirmed text back into the same record, and returns the text split on semicolons.
     */
    private List<String> showCustomFieldEditWindow() throws CancellationException, DatasetException, InterruptedException, ExecutionException {
        // Waiting for the reload makes queryAll below see the server's current records rather than
        // older cached ones.
        configurationDataset.reload(null).waitUntilFinished();
        String customFieldsString = "";
        List<Configuration> configurations = configurationDataset.queryAll(null);
        Configuration customFieldConfiguration = null;
        for (Configuration configuration : configurations) {
            // The first record with this key wins, and the loop stops there.
            if (configuration.getKey().equals("articleCustomFields")) {
                customFieldsString = configuration.getValue();
                customFieldConfiguration = configuration;
                break;
            }
        }
        // Create dialog window
        final JDialog dialog = new JDialog(frame, "Choose custom fields", true);
        // Closing the window does nothing by itself. The listener instead ends the whole process,
        // like Cancel.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent event) {
                System.exit(0);
            }
        });
        dialog.setLayout(new BorderLayout());
        JPanel topPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        topPanel.add(new JLabel("Custom fields:"));
        JTextField customFieldsTextField = new JTextField(customFieldsString, 50);
        topPanel.add(customFieldsTextField);
        JPanel bottomPanel = new JPanel(new FlowLayout());
        JButton okButton = new JButton("OK");
        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Hiding the modal dialog releases the setVisible call below, so the method
                // continues with storing.
                dialog.setVisible(false);
            }
        });
        bottomPanel.add(okButton);
        JButton abortButton = new JButton("Cancel");
        abortButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dialog.setVisible(false);
                System.exit(0);
            }
        });
        bottomPanel.add(abortButton);
        dialog.add(topPanel, BorderLayout.NORTH);
        dialog.add(bottomPanel, BorderLayout.SOUTH);

        dialog.setPreferredSize(new Dimension(500, 100));
        // Pressing Enter in the text field confirms the same way as the OK button.
        dialog.getRootPane().setDefaultButton(okButton);
        dialog.pack();
        dialog.setLocationRelativeTo(frame);
        dialog.setVisible(true);

        // Store chosen configuration to server
        customFieldConfiguration.setValue(customFieldsTextField.getText());
        // The text is written to the server under UserId.SYSTEM before the field list is built
        // from it.
        configurationDataset.store(customFieldConfiguration, UserId.SYSTEM, null);

        // The text is split on every semicolon. For example, "color;size" becomes [color, size].
        return Lists.newArrayList(Splitter.on(";").split(customFieldsTextField.getText()));
    }

    /**
     * A directory passes if it contains server.jar or if its own name is server-main. For example,
     * a directory named server-main passes even without server.jar.
     */
    private boolean isValidServerDirectory(File location) throws IOException {
        return location.isDirectory() && (
                FileUtils.directoryContains(location, new File(location, "server.jar")) || location.getName().equals("server-main")
        );
    }

    /**
     * Validates the file and query editors, checks the configuration file, and then opens a
     * one-off Hibernate session factory. It runs the query for at most one row and hands the rows
     * to updateFromQueryResult. Failures are logged and shown in a dialog instead of being thrown.
     */
    protected void onExecuteQueryButton() {
        // Validation must run first so that hasErrors reflects the current text.
        configurationFileEditor.validate();
        queryEditor.validate();
        SessionFactory sessionFactory = null;
        Session session = null;
        try {
            // isValidConfigurationFile builds and closes its own session factory, and a second one
            // is built inside the block. A HibernateException thrown by this check reaches the
            // outer catch, because the inner catches cover only the inner block.
            if (!configurationFileEditor.hasErrors() && !queryEditor.hasErrors()
                    && isValidConfigurationFile(configurationFileEditor.getValue())) {
                try {
                    sessionFactory = initSessionFactory(getConfigurationFile(configurationFileEditor.getValue()));
                    session = sessionFactory.openSession();
                    Transaction transaction = session.beginTransaction();
                    SQLQuery query = session.createSQLQuery(queryEditor.getValue());
                    // Each row becomes a map from column alias to value, so the map keys are the
                    // column names offered for mapping.
                    query.setResultTransformer(AliasToEntityMapResultTransformer.INSTANCE);
                    // Only the keys of one row are used, so one row is enough.
                    query.setMaxResults(1);
                    List<Map<String, Object>> articles = query.list();
                    transaction.commit();
                    updateFromQueryResult(articles);
                } catch (InitializationException exc) {
                    logger.warn("Could not establish database connection: %s", exc.getMessage());
                    logger.logExceptionIfDebugEnabled(exc);
                    showMessageDialog(null, exc.getMessage(), "Could not establish database connection", ERROR_MESSAGE);
                } catch (Exception exc) {
                    logger.warn("Could not establish database connection: %s", exc.getMessage());
                    logger.logExceptionIfDebugEnabled(exc);
                    showMessageDialog(null, exc.getMessage(), "Could not establish database connection", ERROR_MESSAGE);
                } finally {
                    // Both the session and the factory are closed whether the query succeeded or
                    // failed.
                    if (session != null) {
                        session.close();
                    }
                    if (sessionFactory != null) {
                        sessionFactory.close();
                    }
                }
            } else {
                showMessageDialog(null, "Cannot execute query. Please check input fields or server directory.", "Cannot execute query", ERROR_MESSAGE);
            }
        } catch (HibernateException exc) {
            showMessageDialog(null, exc.getMessage(), "Could not establish database connection", ERROR_MESSAGE);

        }
    }

    /**
     * An empty result leaves every combo box unchanged. Otherwise each box is refilled with the
     * first row's column names plus an empty entry. The previous selection is kept if it names one
     * of the columns; if not, the empty entry is selected.
     */
    private void updateFromQueryResult(List<Map<String, Object>> articles) {
        if (articles.size() > 0) {
            Map<String, Object> article = articles.get(0);
            for (JComboBox comboBox : fieldMappings.values()) {
                DefaultComboBoxModel model = (DefaultComboBoxModel) comboBox.getModel();
                String selected = comboBox.getSelectedItem() == null ? "" : comboBox.getSelectedItem().toString();
                // A DefaultComboBoxModel selects the first element added to an empty model. That
                // is why the selection is set explicitly below instead of being left as it falls
                // out.
                model.removeAllElements();
                boolean foundItem = false;
                for (String element : article.keySet()) {
                    model.addElement(element);
                    // For example, with the previous selection ART_NO and columns {ART_NO, NAME},
                    // the model becomes [ART_NO, NAME, ""] with ART_NO selected. With the previous
                    // selection X, the empty entry is selected.
                    if (element.equals(selected)) {
                        comboBox.setSelectedItem(selected);
                        foundItem = true;
                    }
                }
                // The empty entry lets a field stay unmapped. It is selected when the previous
                // choice is no longer a column.
                model.addElement("");
                if (!foundItem) {
                    comboBox.setSelectedItem("");
                }
            }
        }
    }

    protected void onReloadConfigurationButton() {
        loadConfiguration();
    }

    /**
     * These defaults are used for any key the server does not hold and when loading fails.
     */
    private void loadConfiguration() {
        String reloadSeconds = "30";
        String configurationFile = "config/import_db.xml";
        String query = "";
        try {
            // Waiting for the reload makes queryAll see the server's current records.
            configurationDataset.reload(null).waitUntilFinished();
            List<Configuration> configurations = configurationDataset.queryAll(null);
            for (Configuration configuration : configurations) {
                if (configuration.getKey().equals("pluginDbReloadSeconds")) {
                    try {
                        reloadSeconds = configuration.getValue();
                        reloadConfiguration = configuration;
                    } catch (NumberFormatException exc) {
                        // ignored
                    }
                } else if (configuration.getKey().equals("pluginDbConfigurationFile")) {
                    configurationFile = configuration.getValue();
                    configurationFileConfiguration = configuration;
                } else if (configuration.getKey().equals("pluginDbArticleQuery")) {
                    query = configuration.getValue();
                    queryConfiguration = configuration;
                } else if (configuration.getKey().startsWith("pluginDbFieldMapping")) {
                    // replaceFirst takes a regular expression. For example,
                    // "pluginDbFieldMapping.gtins" becomes "gtins". Keys for fields that are not
                    // on the form are ignored.
                    String key = configuration.getKey().replaceFirst("pluginDbFieldMapping.", "");
                    if (fieldMappings.containsKey(key)) {
                        JComboBox comboBox = fieldMappings.get(key);
                        DefaultComboBoxModel model = (DefaultComboBoxModel) comboBox.getModel();
                        model.removeAllElements();
                        // Until a query runs, the box holds only the stored column name and the
                        // empty entry, with the stored name selected.
                        model.addElement(configuration.getValue());
                        model.addElement("");
                        comboBox.setSelectedIndex(0);
                        fieldMappingConfigurations.put(key, configuration);
                    }
                } else if (configuration.getKey().startsWith("pluginDbFieldConversion")) {
                    String key = configuration.getKey().replaceFirst("pluginDbFieldConversion.", "");
                    if (fieldConversions.containsKey(key)) {
                        JComboBox comboBox = fieldConversions.get(key);
                        DefaultComboBoxModel model = (DefaultComboBoxModel) comboBox.getModel();
                        // The stored text is converted with Conversion.fromString and selected
                        // directly on the model.
                        model.setSelectedItem(Conversion.fromString(configuration.getValue()));
                        fieldConversionsConfigurations.put(key, configuration);
                    }
                }
            }
        } catch (Exception exc) {
            logger.warn("Error loading configuration: %s", exc.getMessage());
            logger.logExceptionIfDebugEnabled(exc);
            showMessageDialog(null, exc.getMessage(), "Error loading configuration", ERROR_MESSAGE);
        }
        // The editor values are applied through updateGUI, because this method is also called from
        // the constructor's thread.
        updateGUI(reloadSeconds, configurationFile, query);
    }

    /**
     * Returns false for a file that does not exist or that InitializationException rejects. A
     * HibernateException is passed on to the caller. A factory that builds successfully is closed
     * again at once.
     */
    private boolean isValidConfigurationFile(String configurationFile) throws HibernateException{
        File file = getConfigurationFile(configurationFile);
        if (file.exists()) {
            try {
                SessionFactory sessionFactory = initSessionFactory(file);
                sessionFactory.close();
            } catch (InitializationException exc) {
                logger.warn("Could not create database connection from file %s: %s", file.getName(), exc.getMessage());
                logger.logExceptionIfDebugEnabled(exc);
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Builds a Hibernate session factory from the given XML file. The caller owns the factory and
     * must close it.
     */
    private SessionFactory initSessionFactory(File configFile) throws InitializationException, HibernateException {
        try {
            org.hibernate.cfg.Configuration configuration = new org.hibernate.cfg.Configuration().configure(configFile);
            return configuration.buildSessionFactory();
        } catch (HibernateException exc) {
            // A HibernateException is rethrown unwrapped so callers can catch it separately. Any
            // other Throwable, Errors included, is logged and wrapped in InitializationException.
            throw exc;
        }  catch (Throwable exc) {
            logger.error("Unable to configure database connection from file: %s", configFile.getName());
            throw new InitializationException(exc);
        }
    }

    /**
     * A relative path resolves against the server root. For example, config/import_db.xml becomes
     * location/config/import_db.xml.
     */
    private File getConfigurationFile(String configurationFileString) {
        File file = new File(configurationFileString);
        if (file.isAbsolute()) {
            return file;
        }
        return new File(location, configurationFileString);
    }

    /**
     * Sets the three editors on the event thread, whichever thread calls this. reloadSeconds must
     * hold decimal integer text for Integer.valueOf.
     */
    private void updateGUI(final String reloadSeconds, final String configurationFile, final String query) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                reloadSecondsEditor.setValue(Integer.valueOf(reloadSeconds));
                configurationFileEditor.setValue(configurationFile);
                queryEditor.setValue(query);
            }
        });
    }

    /**
     * Stores only after validation passes, and only if the three main records were found. The
     * three main settings are stored first, then the mappings, then the conversions. A
     * DatasetException stops the remaining stores, and the records already stored stay changed.
     */
    protected void onStoreConfigurationButton() {
        if (validateConfiguration()) {
            // A null editor value falls back to "30".
            String reloadSeconds = String.valueOf(
                    reloadSecondsEditor.getValue() != null ? (Object) reloadSecondsEditor.getValue() : "30"
            );
            // The database connector creates these settings when it first runs on the server; an
            // administrator may update them there but not create them.
            if (reloadConfiguration == null || configurationFileConfiguration == null || queryConfiguration == null) {
                showMessageDialog(null, "The server holds no database connector settings yet. Start the database connector on the server first.", "Error updating configuration", ERROR_MESSAGE);
                return;
            }
            // reloadSeconds is already a String here, so String.valueOf returns it unchanged.
            reloadConfiguration.setValue(String.valueOf(reloadSeconds));
            configurationFileConfiguration.setValue(configurationFileEditor.getValue());
            queryConfiguration.setValue(queryEditor.getValue());
            try {
                configurationDataset.store(reloadConfiguration, UserId.SYSTEM, null);
                configurationDataset.store(configurationFileConfiguration, UserId.SYSTEM, null);
                configurationDataset.store(queryConfiguration, UserId.SYSTEM, null);
                for (Map.Entry<String, JComboBox> entry : fieldMappings.entrySet()) {
                    Object selectedItem = entry.getValue().getSelectedItem();
                    // An empty selection is stored as an empty string, meaning the field is
                    // unmapped.
                    String value = selectedItem == null ? "" : selectedItem.toString();
                    Configuration configuration = fieldMappingConfigurations.get(entry.getKey());
                    // A field the server holds no setting for yet (a custom field the database
                    // connector has not run with) is left out: an administrator may update the
                    // settings but not create them, and the connector creates them when it starts.
                    if (configuration == null) {
                        continue;
                    }
                    configuration.setValue(value);
                    configurationDataset.store(configuration, UserId.SYSTEM, null);
                }
                for (Map.Entry<String, JComboBox> entry : fieldConversions.entrySet()) {
                    // The cast holds because the conversion models are built only from Conversion
                    // values.
                    Conversion value = (Conversion) entry.getValue().getSelectedItem();
                    Configuration configuration = fieldConversionsConfigurations.get(entry.getKey());
                    if (configuration == null) {
                        continue;
                    }
                    configuration.setValue(value.toString());
                    configurationDataset.store(configuration, UserId.SYSTEM, null);
                }
                // The server applies the stored settings only after a restart, as this message
                // tells the user.
                showMessageDialog(null, "Configuration successfully stored to server. Restart server to apply settings.", "Configuration stored", INFORMATION_MESSAGE);
            } catch (DatasetException exc) {
                logger.warn("Error updating configuration: %s", exc.getMessage());
                logger.logExceptionIfDebugEnabled(exc);
                showMessageDialog(null, exc.getMessage(), "Error updating configuration", ERROR_MESSAGE);
            }
        }
    }

    /**
     * Runs all three validations and then combines their results with short-circuit evaluation.
     * The configuration file check, which builds a Hibernate session factory, is reached only when
     * the reload and file editors have no errors.
     */
    private boolean validateConfiguration() {
        reloadSecondsEditor.validate();
        configurationFileEditor.validate();
        queryEditor.validate();
        return !reloadSecondsEditor.hasErrors()
                && !configurationFileEditor.hasErrors() && isValidConfigurationFile(configurationFileEditor.getValue())
                && !queryEditor.hasErrors();
    }

}
