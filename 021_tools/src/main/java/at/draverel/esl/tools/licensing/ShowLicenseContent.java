/*
 * A desktop viewer for license records that shows them as a tree, with one top-level node per
 * licence. Licences come either from local XML files or from a server's licence dataset. Both load
 * paths end in displayLicenses, which decodes each key with a DefaultLicenseReader, rebuilds the
 * tree and replaces the licenses list. Export writes that same list to CSV. The toolbar buttons
 * and the export item stay disabled until a non-empty load has been decoded. Expand, collapse and
 * clipboard copy act on the current tree selection, and the server addresses offered for import
 * persist through ShowLicenseContentPreferences.
 */
package at.draverel.esl.tools.licensing;

import at.draverel.esl.core.ServiceAddress;
import at.draverel.esl.gui.ESLFrame;
import at.draverel.esl.gui.dialog.ChooseServerDialog;
import at.draverel.esl.licencing.DefaultLicenseReader;
import at.draverel.esl.licencing.LicenceXMLSerializer;
import at.draverel.esl.persistence.WebserviceDatasetRegistry;
import at.draverel.esl.persistence.dataset.WebserviceDataset;
import at.draverel.esl.persistence.record.LicenceRecord;
import at.draverel.esl.service.ServiceClient;
import at.draverel.esl.type.Licence;
import at.draverel.esl.type.LicenceContent;
import at.draverel.esl.type.LicencedFeature;
import at.draverel.esl.wireless.Address;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.Range;
import at.draverel.toolkit.StreamUtils;
import at.draverel.toolkit.file.CsvBuilder;
import at.draverel.toolkit.gui.GUIUtils;
import at.draverel.toolkit.gui.IconUtils;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.MalformedURLException;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.prefs.BackingStoreException;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class ShowLicenseContent {

    private final JFrame frame = new ESLFrame(IconUtils.loadApplicationIcons("ShowLicenseContent"));
    private final DefaultMutableTreeNode licenceTreeRoot = new DefaultMutableTreeNode();
    private final JPopupMenu popupMenu = new JPopupMenu();
    private final JTree licenceTree;
    private final JScrollPane scrollPane;
    private final JButton expandButton = new JButton(IconUtils.loadIcon("ExpandAll"));
    private final JButton collapseButton = new JButton(IconUtils.loadIcon("CollapseAll"));
    private final JButton expandSelectedButton = new JButton(IconUtils.loadIcon("Expand"));
    private final JButton collapseSelectedButton = new JButton(IconUtils.loadIcon("Collapse"));
    /**
     * Kept as a field rather than built in getMenuBar, so it can be enabled and disabled together
     * with the four toolbar buttons.
     */
    private final JMenuItem exportItem = new JMenuItem("Export licenses");

    /**
     * Set in the static block at class load, so it exists before main and before any handler of an
     * instance can log.
     */
    static ESLLogger logger;
    private ShowLicenseContentPreferences preferences;

    /**
     * The licences currently shown, in load order. It starts empty, is replaced as a whole by
     * displayLicenses and is read by exportToFile.
     */
    private List<Licence> licenses;

    static {
        ESLLogger.initLogger(true);
        logger = ESLLogger.getLogger(ShowLicenseContent.class);
    }

    public static void main(String[] args) throws InitializationException {
        GUIUtils.setSystemLookAndFeel();
        try {
            // The provider is registered before the viewer is built, so JCA lookups made later in
            // the run can find it.
            Security.addProvider(new BouncyCastleProvider());
            new ShowLicenseContent().showFrame();
        } catch (Exception e) {
            // Any startup failure, including a failure to read the stored server addresses in the
            // constructor, leaves main as an InitializationException.
            throw new InitializationException(e);
        }
    }

    private ShowLicenseContent() throws InitializationException {
        // The UI default is changed before the JTree below is created, so the tree's leaves render
        // with an empty icon instead of the default leaf icon.
        UIManager.put("Tree.leafIcon", new ImageIcon());
        JMenuItem copyItem = new JMenuItem("Copy");
        copyItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onCopy();
            }
        });
        popupMenu.add(copyItem);
        licenceTree = new JTree(licenceTreeRoot);
        licenceTree.addMouseListener(new MouseListener() {
            public void mouseReleased(MouseEvent e) {
                // If the clicked row is not already selected, the selection is first replaced by
                // that row, so Copy acts on what was clicked. A row that is already part of a
                // multi-row selection keeps the whole selection.
                if (e.isPopupTrigger()) {
                    int x = e.getX();
                    int y = e.getY();
                    TreePath treePath = licenceTree.getPathForLocation(x, y);
                    if (licenceTree.isPathSelected(treePath)) {
                        showContextMenu(x, y);
                    } else {
                        licenceTree.setSelectionPath(treePath);
                        showContextMenu(x, y);
                    }
                }
            }
            public void mouseClicked(MouseEvent e) {
            }
            public void mouseEntered(MouseEvent e) {
            }
            public void mouseExited(MouseEvent e) {
            }
            public void mousePressed(MouseEvent e) {
            }
        });
        scrollPane = new JScrollPane(licenceTree);
        // A non-positive row height makes the JTree ask the cell renderer for each row's height
        // instead of using one fixed height.
        licenceTree.setRowHeight(-1);
        // The root is hidden, so each licence appears as a top-level node; root handles let those
        // top-level nodes be expanded.
        licenceTree.setRootVisible(false);
        licenceTree.setShowsRootHandles(true);
        // Reads the stored addresses now; a failure here propagates as InitializationException and
        // stops startup.
        preferences = new ShowLicenseContentPreferences();
        licenses = new ArrayList<Licence>();
    }

    private void showFrame() {
        frame.setTitle("Show License Content");
        frame.setLayout(new BorderLayout());
        // The preferred size is set before pack so that pack gives a 600 by 600 window, which is
        // then centred on screen because the location reference is null.
        frame.setPreferredSize(new Dimension(600, 600));
        frame.pack();
        frame.setLocationRelativeTo(null);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // Closing the window ends the JVM, like the Exit menu item.
                System.exit(0);
            }
        });
        frame.setJMenuBar(getMenuBar());
        frame.add(getToolBar(), BorderLayout.NORTH);
        frame.add(scrollPane, BorderLayout.CENTER);
        frame.setVisible(true);
    }

    /**
     * A single switch for every action that needs loaded data. It is called with false when the
     * toolbar is built and with true once displayLicenses has a reader and a non-empty input.
     */
    private void setButtonsAndMenuEntriesEnabled(boolean enable) {
        expandButton.setEnabled(enable);
        collapseButton.setEnabled(enable);
        expandSelectedButton.setEnabled(enable);
        collapseSelectedButton.setEnabled(enable);
        exportItem.setEnabled(enable);
    }

    private void setToolTips() {
        // The shared ToolTipManager applies this 300 ms delay to every tooltip in the process, not
        // only to these buttons.
        ToolTipManager.sharedInstance().setInitialDelay(300);
        expandButton.setToolTipText("Expand All");
        collapseButton.setToolTipText("Collapse All");
        expandSelectedButton.setToolTipText("Expand Selected");
        collapseSelectedButton.setToolTipText("Collapse Selected");
    }

    private JMenuBar getMenuBar() {
        JMenuBar menuBar = new JMenuBar();
        JMenu fileMenu = new JMenu("File");
        menuBar.add(fileMenu);

        JMenuItem openItem = new JMenuItem("Open local licenses");
        fileMenu.add(openItem);
        openItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onOpenButton();
            }
        });

        JMenuItem importItem = new JMenuItem("Import licenses from server");
        fileMenu.add(importItem);
        importItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onImportButton();
            }
        });

        fileMenu.addSeparator();

        fileMenu.add(exportItem);
        exportItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onExportButton();
            }
        });

        fileMenu.addSeparator();

        JMenuItem exitItem = new JMenuItem("Exit");
        fileMenu.add(exitItem);
        exitItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                System.exit(0);
            }
        });
        return menuBar;
    }

    private JToolBar getToolBar() {
        JToolBar toolBar = new JToolBar();

        // The buttons and the export item start disabled because nothing is loaded yet; the export
        // item is disabled here only because this method runs while the frame is built.
        setButtonsAndMenuEntriesEnabled(false);
        setToolTips();

        expandButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                expandAll();
            }
        });

        collapseButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                collapseAll();
            }
        });

        expandSelectedButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                TreePath[] selectedPaths = licenceTree.getSelectionPaths();
                // getSelectionPaths returns null when nothing is selected, hence the guard.
                if (selectedPaths != null && selectedPaths.length > 0) {
                    expandSelected(Arrays.asList(selectedPaths));
                }
            }
        });

        collapseSelectedButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                TreePath[] selectedPaths = licenceTree.getSelectionPaths();
                if (selectedPaths != null && selectedPaths.length > 0) {
                    collapseSelected(Arrays.asList(selectedPaths));
                }
            }
        });

        toolBar.add(expandButton);
        toolBar.add(collapseButton);
        toolBar.add(expandSelectedButton);
        toolBar.add(collapseSelectedButton);
        return toolBar;
    }

    private void showContextMenu(int x, int y) {
        popupMenu.show(licenceTree, x, y);
    }

    private void onCopy() {
        // getSelectionRows returns null when nothing is selected. The rows are sorted so the
        // copied lines follow on-screen order, not click order: selecting row 5 and then row 2
        // copies row 2's text first.
        int[] selectionRows = licenceTree.getSelectionRows();
        if (selectionRows != null) {
            Arrays.sort(selectionRows);
            Toolkit toolkit = Toolkit.getDefaultToolkit();
            Clipboard clipboard = toolkit.getSystemClipboard();
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < selectionRows.length; i++) {
                TreePath selectedPath = licenceTree.getPathForRow(selectionRows[i]);
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) selectedPath.getLastPathComponent();
                builder.append(node.toString());
                // The separator goes only between entries, so the clipboard text has no trailing
                // line break.
                if (i < selectionRows.length - 1) {
                    builder.append(System.getProperty("line.separator"));
                }
            }
            StringSelection selection = new StringSelection(builder.toString());
            // The selection is passed as its own clipboard owner.
            clipboard.setContents(selection, selection);
        }
    }

    private void onOpenButton() {
        JFileChooser licenceFileChooser = new JFileChooser();
        // Several files may be chosen at once, and each parsed file becomes one licence node.
        licenceFileChooser.setMultiSelectionEnabled(true);
        // Directories are accepted so the user can navigate. Files are accepted when the path ends
        // in .licence or .license; this filter is offered next to the chooser's default one.
        licenceFileChooser.addChoosableFileFilter(new FileFilter() {
            @Override
            public String getDescription() {
                return "Examplevendor license files";
            }

            @Override
            public boolean accept(File f) {
                if (f.isDirectory()) {
                    return true;
                } else if (FilenameUtils.isExtension(f.getPath(), "licence") || FilenameUtils.isExtension(f.getPath(), "license")) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        int chosen = licenceFileChooser.showOpenDialog(frame);
        if (chosen == JFileChooser.APPROVE_OPTION) {
            File[] files = licenceFileChooser.getSelectedFiles();
            displayLicenceFiles(files);
        }
    }

    private void onImportButton() {
        // The dialog is seeded with the stored server addresses.
        ChooseServerDialog chooseServerDialog = new ChooseServerDialog(frame, preferences.getServiceAddresses());
        chooseServerDialog.show();
        // The address list is stored before the cancel check, so edits made in the dialog are kept
        // even when the import is cancelled.
        updatePermanentEntries(chooseServerDialog);
        if (!chooseServerDialog.isCancelled()) {
            try {
                ServiceAddress address = chooseServerDialog.getAddress();
                ServiceClient client = new ServiceClient(address.getHost(), address.getPort(), address.useSSL());
                if(address.hasCredentials()) {
                    client.setCredentials(address.getUsername(), address.getPassword());
                } else {
                    client.setCredentials("admin", "admin");
                }
                // The status query runs before the record-class check. If the server has no
                // licence record class registered, nothing is displayed and no message appears.
                client.queryServiceStatus();
                if (client.hasRecordClassRegistered(LicenceRecord.class)) {
                    WebserviceDatasetRegistry datasetRegistry = new WebserviceDatasetRegistry(client.getHttpServiceClient());
                    WebserviceDataset<LicenceRecord> licenseDataset = datasetRegistry.registerDataset(LicenceRecord.class);
                    // This blocks the calling thread until the reload completes, so queryAll below
                    // sees the freshly loaded records.
                    licenseDataset.reload(null).waitUntilFinished();
                    List<LicenceRecord> licenseRecords = licenseDataset.queryAll(null);
                    // Collections2.transform returns a lazy view. displayLicenses iterates it
                    // twice, once to copy it into the licenses list and once to build nodes, so
                    // toLicence runs on each pass.
                    displayLicenses(Collections2.transform(licenseRecords, new Function<LicenceRecord, Licence>() {
                        @Override
                        public Licence apply(LicenceRecord record) {
                            return record.toLicence();
                        }
                    }));
                }
            } catch (MalformedURLException e) {
                logger.warn("Invalid server address");
                logger.logExceptionIfDebugEnabled(e);
            } catch (Exception e) {
                String message = "Could not retrieve licenses from server";
                logger.error(message);
                logger.logExceptionIfDebugEnabled(e);
                JOptionPane.showMessageDialog(frame, message);
            }
        }
    }

    /**
     * Replaces all stored addresses with the dialog's entries. A storage failure is only logged,
     * so the import still goes ahead.
     */
    private void updatePermanentEntries(ChooseServerDialog chooseServerDialog) {
        try {
            preferences.setServiceAddresses(chooseServerDialog.getEntries());
        } catch (BackingStoreException e) {
            logger.warn("Error storing service addresses to preferences: %s", e.getMessage());
            logger.logExceptionIfDebugEnabled(e);
        }
    }

    /**
     * One serializer is shared by all the chosen files. If it cannot be created, no file is
     * parsed, and the empty result makes displayLicenses show "No valid license found".
     */
    private void displayLicenceFiles(File[] files) {
        Collection<Licence> licenses = new ArrayList<Licence>();
        LicenceXMLSerializer licenceXMLSerializer = null;
        try {
            licenceXMLSerializer = new LicenceXMLSerializer();
        } catch (InitializationException e) {
            logger.error(e.getMessage());
            logger.logExceptionIfDebugEnabled(e);
        }
        if (licenceXMLSerializer != null) {
            for (File file : files) {
                // Each file has its own try, so a file that fails to parse is logged and skipped
                // while the others are still shown; three files with one invalid give two nodes.
                try {
                    Licence licence = licenceXMLSerializer.parseXML(new FileInputStream(file.getPath()));
                    licenses.add(licence);
                } catch (Exception e) {
                    logger.error(e.getMessage());
                    logger.logExceptionIfDebugEnabled(e);
                }
            }
        }
        displayLicenses(licenses);
    }

    private void displayLicenses(Collection<Licence> licenses) {
        // Empty input shows a warning and leaves the current tree and list untouched. If the
        // reader cannot be created, nothing changes and no dialog is shown.
        if (!licenses.isEmpty()) {
            DefaultLicenseReader defaultLicenseReader = getDefaultLicenseReader();
            if (defaultLicenseReader != null) {
                setButtonsAndMenuEntriesEnabled(true);
                // The previous tree and licence list are replaced, not appended to.
                licenceTreeRoot.removeAllChildren();
                this.licenses.clear();
                this.licenses.addAll(licenses);
                for (Licence licence : licenses) {
                    // Line breaks of the form CRLF are stripped before decoding; the same stripped
                    // key is used for the node label, the encoded-key leaf and the CSV export.
                    String licenseKey = licence.getLicenceKey().replace("\r\n", "");
                    String comment = licence.getComment();
                    // Both values stay null when decoding fails. The helpers below treat null as
                    // absent, so the licence still gets a node with its comment and encoded key.
                    SortedSet<LicencedFeature> features = null;
                    List<Range<Address>> labelRanges = null;
                    try {
                        LicenceContent licenceContent = defaultLicenseReader.processLicense(licenseKey);
                        features = new TreeSet<LicencedFeature>(licenceContent.getFeatures());
                        labelRanges = licenceContent.getLabelRanges();
                    } catch (SerializeException e) {
                        logger.error(e.getMessage());
                        logger.logExceptionIfDebugEnabled(e);
                    }
                    DefaultMutableTreeNode node = getDefaultMutableTreeNode(features, licenseKey);
                    addLicencedFeatures(features, node);
                    addLabelRanges(labelRanges, node);
                    addComment(comment, node);
                    addLeaf("encoded license key", licenseKey, node);
                    licenceTreeRoot.add(node);
                }
                DefaultTreeModel licenceTreeModel = (DefaultTreeModel) licenceTree.getModel();
                // The nodes were changed directly rather than through the model, so the model must
                // be told the structure changed before the JTree shows them; all new nodes appear
                // collapsed.
                licenceTreeModel.reload(licenceTreeRoot);
            }
        } else {
            String message = "No valid license found";
            logger.warn(message);
            JOptionPane.showMessageDialog(frame, message);
        }
    }

    /**
     * Builds a label node with a single value child, e.g. "comment" with the comment text below
     * it.
     */
    private void addLeaf(String nodeName, String leafName, DefaultMutableTreeNode parentNode) {
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(nodeName);
        node.add(new DefaultMutableTreeNode(leafName));
        parentNode.add(node);
    }

    private void addLeafs(String nodeName, Collection<String> leafValues, DefaultMutableTreeNode parentNode) {
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(nodeName);
        for (String leafValue : leafValues) {
            node.add(new DefaultMutableTreeNode(leafValue));
        }
        parentNode.add(node);
    }

    /**
     * The label is the value of the "license-key" feature; if several are present, the last one in
     * the set's iteration order wins. Without such a feature, or when decoding failed, the encoded
     * key is abbreviated in the middle to 50 characters, for example the first characters, "...",
     * then the last characters of a longer key. Keys of 50 characters or fewer stay whole.
     */
    private DefaultMutableTreeNode getDefaultMutableTreeNode(SortedSet<LicencedFeature> features, String encodedLicenseKey) {
        DefaultMutableTreeNode node = null;
        if (features != null) {
            for (LicencedFeature feature : features) {
                if (feature.getKey().equals("license-key")) {
                    node = new DefaultMutableTreeNode(feature.getValue());
                }
            }
        }
        if (node == null) {
            node = new DefaultMutableTreeNode(StringUtils.abbreviateMiddle(encodedLicenseKey, "...", 50));
        }
        return node;
    }

    /**
     * The first loop puts the "license-key" feature first, labelled "license key". The second loop
     * adds every other feature in the set's sort order with a readable label.
     */
    private void addLicencedFeatures(SortedSet<LicencedFeature> features, DefaultMutableTreeNode node) {
        if (features != null) {
            for (LicencedFeature feature : features) {
                String key = feature.getKey();
                if (key.equals("license-key")) {
                    key = key.replace("-", " ");
                    addLeaf(key, feature.getValue(), node);
                    // Only the first "license-key" feature gets a leaf here.
                    break;
                }
            }
            for (LicencedFeature feature : features) {
                String key = feature.getKey();
                if (!key.equals("license-key")) {
                    // The replacements run in this order because the dash-to-space step must come
                    // after matching "installation-lock". A key of the form add-a-b becomes "a b",
                    // and installation-lock becomes "system serial".
                    key = key.replace("installation-lock", "system serial");
                    key = key.replace("add-", "");
                    key = key.replace("-", " ");
                    addLeaf(key, feature.getValue(), node);
                }
            }
        }
    }

    private void addLabelRanges(List<Range<Address>> labelRanges, DefaultMutableTreeNode node) {
        // A "ranges" node is added only when there is at least one range; each range's toString
        // becomes one child.
        if (labelRanges != null && !labelRanges.isEmpty()) {
            addLeafs("ranges", Collections2.transform(labelRanges, new Function<Range<Address>, String>() {
                @Override
                public String apply(Range<Address> range) {
                    return range.toString();
                }
            }), node);
        }
    }

    private void addComment(String comment, DefaultMutableTreeNode node) {
        // An empty comment adds no node.
        if (!comment.isEmpty()) {
            addLeaf("comment", comment, node);
        }
    }

    /**
     * A new reader is created on each display. It returns null when construction fails, and
     * displayLicenses then leaves the view unchanged.
     */
    private DefaultLicenseReader getDefaultLicenseReader() {
        DefaultLicenseReader defaultLicenseReader = null;
        try {
            defaultLicenseReader = new DefaultLicenseReader();
        } catch (InitializationException e) {
            logger.error(e.getMessage());
            logger.logExceptionIfDebugEnabled(e);
        }
        return defaultLicenseReader;
    }

    private void onExportButton() {
        exportLicences();
    }

    private void exportLicences() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // The user may pick one target file.
        fileChooser.setMultiSelectionEnabled(false);
        FileNameExtensionFilter fileNameExtensionFilter = new FileNameExtensionFilter("License exports (*.csv)", "csv");
        fileChooser.addChoosableFileFilter(fileNameExtensionFilter);
        int result = fileChooser.showSaveDialog(frame);
        if (result == JFileChooser.APPROVE_OPTION) {
            File exportFile = fileChooser.getSelectedFile();
            // An extension is appended only when none is given: "licenses" becomes "licenses.csv",
            // while "licenses.txt" is kept as typed.
            if (FilenameUtils.getExtension(exportFile.getPath()).isEmpty()) {
                exportFile = new File(exportFile.getPath() + ".csv");
            }
            if (exportFile.exists()) {
                // The confirmation is parented to the file chooser. Answering No leaves the
                // existing file untouched and exports nothing.
                int selectedValue = JOptionPane.showConfirmDialog(fileChooser, String.format("%s already exists. Do you want to replace the file?", exportFile.getName()),
                        "Export licenses", JOptionPane.YES_NO_OPTION);
                if (selectedValue == JOptionPane.YES_OPTION) {
                    exportToFile(exportFile);
                }
            } else {
                exportToFile(exportFile);
            }
        }
    }

    private void exportToFile(File exportFile) {
        CsvBuilder csvBuilder = new CsvBuilder();
        // Writes one record per loaded licence, in load order: the comment, then the key with CRLF
        // line breaks removed.
        for (Licence license : licenses) {
            csvBuilder.addRecord(new String[] {license.getComment(), license.getLicenceKey().replace("\r\n", "")});
        }
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(exportFile);
            csvBuilder.writeTo(fileOutputStream);
        } catch (Exception e) {
            logger.error(e.getMessage());
            logger.logExceptionIfDebugEnabled(e);
        } finally {
            // The stream is closed in finally, so it is released even when writing fails.
            StreamUtils.close(fileOutputStream);
        }
        JOptionPane.showMessageDialog(frame, String.format("Licenses exported to %s", exportFile.getName()));
    }

    private void expandAll() {
        int row = 0;
        // getRowCount is read again on each pass because expanding a row adds visible rows below
        // it. For example, with two licence rows, expanding row 0 with three children raises the
        // count to five, and the loop goes on into those children, so the whole tree opens.
        while (row < licenceTree.getRowCount()) {
            licenceTree.expandRow(row++);
        }
    }

    private void collapseAll() {
        // Rows are collapsed from the bottom up, so collapsing one row never shifts the indices of
        // the rows still to be visited; deeper nodes close before their ancestors.
        int row = licenceTree.getRowCount() - 1;
        while (row >= 0) {
            licenceTree.collapseRow(row--);
        }
    }

    // Expands each selected node and all nodes below it, stopping at the next node on the same level
    private void expandSelected(List<TreePath> selectedPaths) {
        for (TreePath treePath : selectedPaths) {
            TreeNode node = (TreeNode) treePath.getLastPathComponent();
            DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) node;
            int nodeLevel = rootNode.getLevel();
            // getNextNode walks the tree in preorder. For the last top-level licence it eventually
            // returns null, which also ends the loop.
            do {
                licenceTree.expandPath(new TreePath(rootNode.getPath()));
                rootNode = rootNode.getNextNode();
            } while (rootNode != null && rootNode.getLevel() != nodeLevel);
        }
    }

    private void collapseSelected(List<TreePath> selectedPaths) {
        for (TreePath treePath : selectedPaths) {
            collapsePath(treePath);
        }
    }

    /**
     * Children are collapsed before their parent. Because JTree remembers the expanded state of
     * hidden descendants, reopening this node then shows its subtree closed instead of restoring
     * the earlier expansion.
     */
    private void collapsePath(TreePath parent) {
        TreeNode node = (TreeNode) parent.getLastPathComponent();
        if (node.getChildCount() >= 0) {
            Enumeration<?> e = node.children();
            while (e.hasMoreElements()) {
                TreeNode n = (TreeNode) e.nextElement();
                TreePath path = parent.pathByAddingChild(n);
                collapsePath(path);
            }
        }
        licenceTree.collapsePath(parent);
    }

}
