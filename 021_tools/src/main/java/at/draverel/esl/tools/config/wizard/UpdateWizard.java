/*
 * Builds the wizard page that chooses what to send to labels: a firmware or configuration file,
 * demo mode, battery replacement, or auto refresh mode. Four radio buttons switch a CardLayout
 * between four cards whose component names equal the radio action commands. getCurrentCard finds
 * the visible card, and its name decides validation, canProceed and which configuration object
 * proceed builds. validateInput reports to the ValidationListener passed in wizardWillBeShown, so
 * nothing is reported before that call. The shared wizard map carries "configurationFile",
 * "configMode" and "labelConfiguration" in and out, so a page shown again restores the previous
 * file and mode.
 */
package at.draverel.esl.tools.config.wizard;

import at.draverel.esl.gui.editor.FormEditorEventListener;
import at.draverel.esl.gui.editor.IntegerEditor;
import at.draverel.esl.gui.editor.TextEditor;
import at.draverel.esl.tools.config.AbstractUpdateConfiguration;
import at.draverel.esl.tools.config.FirmwareUpdateConfiguration;
import at.draverel.esl.tools.config.UpdateConfigurationXMLSerializer;
import at.draverel.esl.tools.config.update.BatteryReplacementUpdate;
import at.draverel.esl.tools.config.update.EnableAutoRefreshModeUpdate;
import at.draverel.esl.tools.config.update.EnableDemoModeUpdate;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.gui.IconUtils;
import at.draverel.toolkit.gui.SpringUtilities;
import at.draverel.toolkit.gui.wizard.ValidationListener;
import at.draverel.toolkit.gui.wizard.WizardDialog;
import at.draverel.toolkit.gui.wizard.WizardPanel;
import at.draverel.toolkit.log.ESLLogger;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.Enumeration;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.text.JTextComponent;

import org.apache.commons.lang.StringUtils;

public class UpdateWizard implements WizardPanel {

    static ESLLogger logger = ESLLogger.getLogger(UpdateWizard.class);

    private final static Icon WARNING_ICON = IconUtils.loadImageIcon("warning");
    /**
     * Each name is used three ways: as the CardLayout key, as the card's component name and as the
     * radio action command; getCurrentCard, proceed and wizardWillBeShown rely on all three
     * matching.
     */
    private static final String CONFIG_PANEL_NAME = "config";
    private static final String DEMO_PANEL_NAME = "demo";
    private static final String BATTERY_PANEL_NAME = "battery";
    private static final String AUTO_REFRESH_PANEL_NAME = "autorefresh";

    private JPanel mainPanel;
    private JPanel panel;
    private JPanel demoModePanel;
    private JPanel configFilePanel;
    private JPanel autoRefreshPanel;
    private JTextComponent firmwareTextField;
    private JLabel firmwareVersionTextField;
    private JLabel firmwareHeaderLabel;
    private ValidationListener listener;
    private JFileChooser fileChooser;
    /**
     * Set together with configuration by a successful loadConfig; canProceed needs both for the
     * config card.
     */
    private File file;
    private AbstractUpdateConfiguration configuration;

    private final UpdateConfigurationXMLSerializer serializer = new UpdateConfigurationXMLSerializer();
    private CardLayout cardLayout;
    private JPanel batteryPanel;
    private IntegerEditor demoModeIntervalEditor;
    private JCheckBox disableDemoModeCheckBox;
    private IntegerEditor autoRefreshIntervalEditor;
    private JCheckBox disableAutoRefreshModeCheckBox;
    private ButtonGroup buttonGroup;

    public UpdateWizard() throws InitializationException {
        this.panel = new JPanel(new BorderLayout());
        this.cardLayout = new CardLayout();
        this.mainPanel = new JPanel(cardLayout);
        final JPanel buttonPanel = new JPanel(new SpringLayout());
        ButtonGroup buttonGroup = new ButtonGroup();
        // Kept in a field so wizardWillBeShown can walk the buttons and select one by action
        // command.
        this.buttonGroup = buttonGroup;
        JRadioButton radio1 = new JRadioButton("Load configuration file");
        radio1.setActionCommand(CONFIG_PANEL_NAME);
        buttonPanel.add(radio1);
        // An ItemListener also fires on deselection, so switching buttons calls radioButtonChanged
        // for the old button's card as well as the new one's.
        radio1.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                radioButtonChanged(CONFIG_PANEL_NAME);
            }
        });
        JRadioButton radio2 = new JRadioButton("Demo mode");
        radio2.setActionCommand(DEMO_PANEL_NAME);
        buttonPanel.add(radio2);
        radio2.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                radioButtonChanged(DEMO_PANEL_NAME);
            }
        });
        JRadioButton radio3 = new JRadioButton("Battery replacement");
        radio3.setActionCommand(BATTERY_PANEL_NAME);
        buttonPanel.add(radio3);
        radio3.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                radioButtonChanged(BATTERY_PANEL_NAME);
            }
        });
        JRadioButton radio4 = new JRadioButton("Auto refresh mode");
        radio4.setActionCommand(AUTO_REFRESH_PANEL_NAME);
        buttonPanel.add(radio4);
        radio4.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                radioButtonChanged(AUTO_REFRESH_PANEL_NAME);
            }
        });
        // Four rows in one column, with 5-pixel initial offsets and padding.
        SpringUtilities.makeCompactGrid(buttonPanel, 4, 1, 5, 5, 5, 5);
        buttonGroup.add(radio1);
        buttonGroup.add(radio2);
        buttonGroup.add(radio3);
        buttonGroup.add(radio4);
        // This fires the config listener before any card is added and while listener is still
        // null, so nothing is shown or validated here; the config card appears first because
        // CardLayout shows the first card added.
        buttonGroup.setSelected(radio1.getModel(), true);

        this.panel.add(buttonPanel, BorderLayout.NORTH);
        this.panel.add(mainPanel, BorderLayout.CENTER);

        /* demo mode panel */
        this.demoModePanel = new JPanel(new BorderLayout());
        this.demoModePanel.setName(DEMO_PANEL_NAME);
        this.demoModePanel.setBorder(BorderFactory.createTitledBorder("Demo mode"));
        this.demoModePanel.add(new JLabel("Enables the label's demo mode"), BorderLayout.NORTH);
        disableDemoModeCheckBox = new JCheckBox("Disable demo mode");
        disableDemoModeCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Validity depends only on the check box and the editor's errors, so it can run
                // before the editor is toggled.
                validateInput();
                // enable/disable fields depending on check box
                toggleEditor(!disableDemoModeCheckBox.isSelected(), demoModeIntervalEditor);
            }
        });
        // Interval editor accepts 5 to 254 minutes; getDemoModeIntervalInMinutes bypasses it with
        // 255 when the check box is ticked.
        demoModeIntervalEditor = new IntegerEditor(5, 254);
        // Both transitions revalidate, because the listener needs the current result whichever way
        // the content changed.
        demoModeIntervalEditor.registerEventListener(new FormEditorEventListener() {
            public void contentValid() {
                validateInput();
            }

            public void contentInvalid() {
                validateInput();
            }
        });
        JPanel demoMainPanel = new JPanel(new FlowLayout());
        demoMainPanel.add(new JLabel("Image change interval (min):"));
        demoMainPanel.add(demoModeIntervalEditor.getEditorComponent());
        demoMainPanel.add(disableDemoModeCheckBox);
        this.demoModePanel.add(demoMainPanel, BorderLayout.CENTER);

        /* battery panel */
        this.batteryPanel = new JPanel(new BorderLayout());
        this.batteryPanel.setBorder(BorderFactory.createTitledBorder("Battery replacement"));
        this.batteryPanel.setName(BATTERY_PANEL_NAME);
        this.batteryPanel.add(new JLabel("Execute the necessary tasks to reset the label's state after a battery change"), BorderLayout.NORTH);

        /* config file panel */
        JPanel upperPanel = new JPanel(new BorderLayout());
        upperPanel.add(new JLabel("Choose a firmware file or a configuration file."), BorderLayout.NORTH);
        JPanel topPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 5, 20));
        upperPanel.add(topPanel, BorderLayout.CENTER);

        this.configFilePanel = new JPanel(new BorderLayout());
        this.configFilePanel.setName(CONFIG_PANEL_NAME);
        this.configFilePanel.setBorder(BorderFactory.createTitledBorder("Label firmware/configuration"));
        topPanel.add(new JLabel("Firmware/Config file:"));
        this.firmwareTextField = new JTextField(40);
        // Every change to the path text revalidates, so the config card becomes valid once
        // updateInformation writes a path.
        this.firmwareTextField.getDocument().addDocumentListener(new DocumentListener() {

            public void removeUpdate(DocumentEvent e) {
                validateInput();
            }

            public void insertUpdate(DocumentEvent e) {
                validateInput();
            }

            public void changedUpdate(DocumentEvent e) {
                validateInput();
            }
        });
        // Read-only, so the path can only come from the file chooser or the wizard data.
        this.firmwareTextField.setEditable(false);
        topPanel.add(firmwareTextField);

        final JPanel informationPanel = new JPanel(new SpringLayout());
        this.firmwareHeaderLabel = new JLabel();
        this.firmwareHeaderLabel.setFont(this.firmwareHeaderLabel.getFont().deriveFont(Font.BOLD, 14.0f));
        informationPanel.add(firmwareHeaderLabel);
        informationPanel.add(Box.createRigidArea(new Dimension(1, 20)));
        this.firmwareVersionTextField = new JLabel();
        JPanel p = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
        p.add(firmwareVersionTextField);
        JScrollPane scrollPane = new JScrollPane(p);
        informationPanel.add(scrollPane);
        // Three rows: bold header, a 20-pixel spacer, then the scrolling information label.
        SpringUtilities.makeCompactGrid(informationPanel, 3, 1, 0, 0, 0, 0);
        this.configFilePanel.add(informationPanel, BorderLayout.CENTER);

        JButton loadFirmwareButton = new JButton("...");
        loadFirmwareButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onLoadFirmware();
            }
        });
        topPanel.add(loadFirmwareButton);

        this.configFilePanel.add(upperPanel, BorderLayout.NORTH);

        this.autoRefreshPanel = new JPanel(new BorderLayout());
        this.autoRefreshPanel.setName(AUTO_REFRESH_PANEL_NAME);
        this.autoRefreshPanel.setBorder(BorderFactory.createTitledBorder("Auto refresh mode"));
        this.autoRefreshPanel.add(new JLabel("Enables the label's auto refresh mode"), BorderLayout.NORTH);
        disableAutoRefreshModeCheckBox = new JCheckBox("Disable auto refresh mode");
        disableAutoRefreshModeCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                validateInput();
                // enable/disable fields depending on check box
                toggleEditor(!disableAutoRefreshModeCheckBox.isSelected(), autoRefreshIntervalEditor);
            }
        });
        // Auto refresh editor accepts 1 to 254 hours; getAutoRefreshIntervalInHours uses 255 when
        // disabled.
        autoRefreshIntervalEditor = new IntegerEditor(1, 254);
        autoRefreshIntervalEditor.registerEventListener(new FormEditorEventListener() {
            public void contentValid() {
                validateInput();
            }

            public void contentInvalid() {
                validateInput();
            }
        });
        JPanel autoRefreshMainPanel = new JPanel(new FlowLayout());
        autoRefreshMainPanel.add(new JLabel("Auto refresh interval (hrs):"));
        autoRefreshMainPanel.add(autoRefreshIntervalEditor.getEditorComponent());
        autoRefreshMainPanel.add(disableAutoRefreshModeCheckBox);
        this.autoRefreshPanel.add(autoRefreshMainPanel, BorderLayout.CENTER);

        // Each constraint string equals the card's setName value, which the current-card checks
        // read back.
        this.mainPanel.add(this.configFilePanel, CONFIG_PANEL_NAME);
        this.mainPanel.add(this.demoModePanel, DEMO_PANEL_NAME);
        this.mainPanel.add(this.batteryPanel, BATTERY_PANEL_NAME);
        this.mainPanel.add(this.autoRefreshPanel, AUTO_REFRESH_PANEL_NAME);

        this.fileChooser = new JFileChooser();
        this.fileChooser.setMultiSelectionEnabled(false);
        this.fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // Offers only single .xml files.
        this.fileChooser.setFileFilter(new FileNameExtensionFilter("Firmware/Config files (.xml)", "xml"));
    }

    /**
     * Revalidates after switching, since each card has its own validity rule.
     */
    protected void radioButtonChanged(String panelName) {
        cardLayout.show(mainPanel, panelName);
        validateInput();
    }

    protected void onLoadFirmware() {
        // Cancelling the chooser leaves the loaded file and configuration untouched.
        int result = this.fileChooser.showOpenDialog(null);
        if (result == JFileChooser.APPROVE_OPTION) {
            File selectedFile = fileChooser.getSelectedFile();
            loadConfig(selectedFile);
        }
    }

    /**
     * CardLayout makes only the shown card visible, so the first visible child is the current
     * card; null is returned when no child is visible.
     */
    private JPanel getCurrentCard() {
        for (Component comp : this.mainPanel.getComponents()) {
            if (comp.isVisible()) {
                return (JPanel) comp;
            }
        }
        return null;
    }

    private void loadConfig(File selectedFile) {
        try {
            // parseConfig runs before either field is assigned, so a file that fails to parse
            // leaves the previously loaded file and configuration in place.
            this.configuration = serializer.parseConfig(selectedFile);
            this.file = selectedFile;
            // A configuration with no label range, type or version restriction gets a warning icon
            // and tooltip on the header, plus a dialog.
            boolean noRestrictions = !this.configuration.hasRestrictions();
            final boolean showWarning = noRestrictions;
            final String tooltip = noRestrictions ? "Configuration file without label range, type or version restriction found. " : "";

            updateInformation(this.configuration != null ? this.configuration.toString() : null, showWarning, tooltip);

            // Dialogs appear only while the wizard window is visible, so a file reloaded from
            // wizard data before the window shows loads silently.
            if (noRestrictions && getPanel().getTopLevelAncestor().isVisible()) {
                JOptionPane.showMessageDialog(null, "The configuration file does not have any label restrictions (range, type or version).", "No label restrictions", JOptionPane.WARNING_MESSAGE);
            }
            // Revalidates here as well, because the path text, whose listener also revalidates, is
            // only set later on the event thread.
            validateInput();
        } catch (Exception exc) {
            if (getPanel().getTopLevelAncestor().isVisible()) {
                JOptionPane.showMessageDialog(null, exc.getMessage(), "Could not load firmware/config file", JOptionPane.ERROR_MESSAGE);
            }
            logger.warn("Could not load firmware/config file: %s", exc.getMessage());
            logger.logExceptionIfDebugEnabled(exc);
        }
    }

    /**
     * Runs later on the event thread and reads configuration and file at that time rather than
     * when queued. The header says "Firmware information" for a FirmwareUpdateConfiguration and
     * "Configuration information" otherwise. The message's newlines become HTML breaks, so "a\nb"
     * shows on two lines.
     */
    private void updateInformation(final String informationMessage, final boolean showWarning, final String tooltip) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (UpdateWizard.this.configuration == null) {
                    UpdateWizard.this.firmwareHeaderLabel.setText("");
                    UpdateWizard.this.firmwareVersionTextField.setText("");
                }
                if (UpdateWizard.this.configuration instanceof FirmwareUpdateConfiguration) {
                    UpdateWizard.this.firmwareHeaderLabel.setText("Firmware information");
                } else {
                    UpdateWizard.this.firmwareHeaderLabel.setText("Configuration information");
                }
                if (informationMessage != null) {
                    String message = informationMessage.replaceAll("\n", "<br/>");
                    UpdateWizard.this.firmwareVersionTextField.setText(String.format("<html><body>%s</body></html>", message));
                } else {
                    UpdateWizard.this.firmwareVersionTextField.setText("");
                }
                // Writing the path fires the document listener and revalidates. Paths over 60
                // characters are shortened in the middle; a 100-character path keeps its first 29
                // and last 28 characters around "...".
                UpdateWizard.this.firmwareTextField.setText(StringUtils.abbreviateMiddle(UpdateWizard.this.file.getAbsolutePath(), "...", 60));
                // Icon and tooltip are cleared when there is no warning, so a warning from an
                // earlier file does not linger.
                UpdateWizard.this.firmwareHeaderLabel.setIcon(showWarning ? WARNING_ICON : null);
                UpdateWizard.this.firmwareHeaderLabel.setToolTipText(showWarning ? tooltip : "");
            }
        });
    }

    /**
     * The config card is valid when the path field is non-empty, the demo and auto refresh cards
     * when disabled or when their editor has no errors, and the battery card always.
     */
    protected void validateInput() {
        if (listener != null) {
            if (getCurrentCard().getName().equals(CONFIG_PANEL_NAME)) {
                listener.validated(!firmwareTextField.getText().isEmpty());
            } else if (getCurrentCard().getName().equals(DEMO_PANEL_NAME)) {
                // validate refreshes the editor's error state before hasErrors reads it.
                demoModeIntervalEditor.validate();
                final boolean correctInput =
                        disableDemoModeCheckBox.isSelected() ||
                                !demoModeIntervalEditor.hasErrors();
                listener.validated(correctInput);
            } else if (getCurrentCard().getName().equals(AUTO_REFRESH_PANEL_NAME)) {
                autoRefreshIntervalEditor.validate();
                final boolean correctInput =
                        disableAutoRefreshModeCheckBox.isSelected() ||
                                !autoRefreshIntervalEditor.hasErrors();
                listener.validated(correctInput);
            } else {
                listener.validated(true);
            }
        }
    }

    public String getIdentifier() {
        return "firmware";
    }

    public JPanel getPanel() {
        return panel;
    }

    /**
     * Only the config card needs a loaded file and configuration; every other card can always
     * proceed.
     */
    public boolean canProceed() {
        return (getCurrentCard().getName().equals(CONFIG_PANEL_NAME) && this.file != null && this.configuration != null) ||
                !getCurrentCard().getName().equals(CONFIG_PANEL_NAME);
    }

    /**
     * Sets the listener first so the validations triggered below reach it. A stored file is
     * reloaded while the window is still hidden, so it raises no dialogs.
     */
    public void wizardWillBeShown(Map<String, Object> data, ValidationListener listener, WizardDialog wizard) {
        this.listener = listener;
        if (data.get("configurationFile") != null) {
            this.file = (File) data.get("configurationFile");
            loadConfig(this.file);
        }
        if (data.containsKey("configMode")) {
            String mode = data.get("configMode").toString();
            for (Enumeration<AbstractButton> e = buttonGroup.getElements(); e.hasMoreElements();) {
                AbstractButton button = e.nextElement();
                if (mode.equals(button.getActionCommand())) {
                    // Selecting the matching button only switches cards if its selection actually
                    // changes.
                    button.setSelected(true);
                }
            }
            // Called explicitly because selecting an already selected button fires no item event,
            // and the card must still be shown and validated.
            radioButtonChanged(mode);
        }
    }

    /**
     * Fills the shared map from the current card and returns it; when canProceed is false the map
     * is returned unchanged.
     */
    public Map<String, Object> proceed(Map<String, Object> data) {
        if (canProceed()) {
            AbstractUpdateConfiguration currentConfiguration = null;
            if (getCurrentCard().getName().equals(BATTERY_PANEL_NAME)) {
                // Battery, demo and auto refresh updates are built fresh on each proceed; the
                // config card reuses the parsed configuration.
                currentConfiguration = new BatteryReplacementUpdate();
            } else if (getCurrentCard().getName().equals(CONFIG_PANEL_NAME)) {
                currentConfiguration = this.configuration;
            } else if (getCurrentCard().getName().equals(DEMO_PANEL_NAME)) {
                currentConfiguration = new EnableDemoModeUpdate(getDemoModeIntervalInMinutes());
            } else if (getCurrentCard().getName().equals(AUTO_REFRESH_PANEL_NAME)) {
                currentConfiguration = new EnableAutoRefreshModeUpdate(getAutoRefreshIntervalInHours());
            }
            data.put("labelConfiguration", currentConfiguration);
            // The file is stored even when another card is chosen, so returning to this page
            // reloads it.
            data.put("configurationFile", this.file);
            // The card name is stored as the mode so wizardWillBeShown can restore the same radio
            // button and card.
            data.put("configMode", getCurrentCard().getName());
        }
        return data;
    }

    /**
     * A ticked check box gives 255 instead of the editor value, which lies outside the editor's
     * 5–254 range.
     */
    private int getDemoModeIntervalInMinutes() {
        if (disableDemoModeCheckBox.isSelected()) {
            return 255;
        }
        return demoModeIntervalEditor.getValue();
    }

    private int getAutoRefreshIntervalInHours() {
        if (disableAutoRefreshModeCheckBox.isSelected()) {
            return 255;
        }
        return autoRefreshIntervalEditor.getValue();
    }

    /**
     * Only the enabled state and background change; the editor keeps its value, so it reappears
     * when the box is unticked.
     */
    private <T> void toggleEditor(boolean enable, TextEditor<T> editor) {
        editor.getEditorComponent().setEnabled(enable);
        if (!enable) {
            // if the editor gets disabled indicate that with different background
            editor.getEditorComponent().setBackground(UIManager.getColor("TextField.disabledBackground"));
        } else {
            editor.getEditorComponent().setBackground(UIManager.getColor("TextField.background"));
        }
    }

    /**
     * Cancelling is always allowed, and going back passes the map on unchanged.
     */
    public boolean onCancel() {
        return true;
    }

    public Map<String, Object> onPrevious(Map<String, Object> data) {
        return data;
    }

    public boolean canPrevious() {
        return true;
    }
}
