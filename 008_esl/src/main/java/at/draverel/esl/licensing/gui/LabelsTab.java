/*
 * Builds a Swing tab where the user collects label address ranges. A form with a first and last
 * label ID adds one range, CSV import adds many, and the list shows each range with its label
 * count. All actions read and change the shared RangeListModel, whose data events retitle the list
 * border and re-enable Optimize, while list selection drives the Remove button. Optimize replaces
 * the list with ranges computed by LicenceContent, and getLabelRanges hands the current ranges to
 * the caller. Each button handler catches and logs its exceptions instead of passing them on.
 */
package at.draverel.esl.licensing.gui;

import at.draverel.esl.gui.editor.LabelIdEditor;
import at.draverel.esl.licencing.LabelRangeImport;
import at.draverel.esl.type.LicenceContent;
import at.draverel.esl.wireless.Address;
import at.draverel.toolkit.Range;
import at.draverel.toolkit.gui.GUIUtils;
import at.draverel.toolkit.gui.SpringUtilities;
import at.draverel.toolkit.log.ESLLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.util.HashSet;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SpringLayout;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileNameExtensionFilter;

public class LabelsTab {

    static ESLLogger logger = ESLLogger.getLogger(LabelsTab.class);

    private final JPanel mainPanel;
    /**
     * The first ID is required; the last may be left empty to add a single label.
     */
    private final LabelIdEditor startLabelIdEditor = new LabelIdEditor(false);
    private final LabelIdEditor endLabelIdEditor = new LabelIdEditor(true);
    private final RangeListModel rangesModel = new RangeListModel();
    /**
     * These four are set by the constructor's builder methods, before any handler that reads them
     * can run.
     */
    private JList rangesList;
    private JButton optimizeButton;
    private JButton removeButton;
    private JPanel listPanel;


    public LabelsTab() {
        mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(getFormComponent(), BorderLayout.NORTH);
        mainPanel.add(getContentComponent(), BorderLayout.CENTER);
        mainPanel.add(getButtonsComponent(), BorderLayout.SOUTH);
    }

    private JComponent getFormComponent() {
        // One listener is shared by both editors, so Enter in either field adds the range just as
        // the Add button does.
        KeyListener addLabelRangeOnEnterListener = new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    onAddLabelRange();
                }
            }
        };
        startLabelIdEditor.getEditorComponent().addKeyListener(addLabelRangeOnEnterListener);
        endLabelIdEditor.getEditorComponent().addKeyListener(addLabelRangeOnEnterListener);
        JButton addButton = new JButton("Add");
        addButton.setMnemonic(KeyEvent.VK_A);
        addButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onAddLabelRange();
            }
        });
        JButton clearButton = new JButton("Clear");
        clearButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onClearForm();
            }
        });
        JPanel formPanel = new JPanel(new SpringLayout());
        formPanel.add(new JLabel("First label ID:", JLabel.TRAILING));
        formPanel.add(startLabelIdEditor.getEditorComponent());
        formPanel.add(new JLabel("Last label ID:", JLabel.TRAILING));
        formPanel.add(endLabelIdEditor.getEditorComponent());
        JPanel formButtonPanel = new JPanel(new FlowLayout());
        formButtonPanel.add(addButton);
        formButtonPanel.add(clearButton);
        JPanel inputPanel = new JPanel(new BorderLayout());
        inputPanel.setBorder(GUIUtils.createBorder("Add label range"));
        inputPanel.add(formPanel, BorderLayout.NORTH);
        inputPanel.add(formButtonPanel, BorderLayout.SOUTH);
        // Lays the four form children out as 2 rows by 2 columns, with an 8,2 start offset and
        // 4-pixel gaps. It must run after the children are added.
        SpringUtilities.makeCompactGrid(formPanel, 2, 2, 8, 2, 4, 4);
        return inputPanel;
    }

    private JComponent getContentComponent() {
        rangesList = new JList(rangesModel);
        rangesList.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                // The cast assumes the model holds RangeEntry elements. A single-label range shows
                // only its range string; otherwise the count is appended, as in "(5 labels)".
                RangeListModel.RangeEntry rangeEntry = (RangeListModel.RangeEntry) value;
                int count = rangeEntry.getCount();
                String rangeString = rangeEntry.getRange().getRangeString();
                if (count == 1) {
                    setText(rangeString);
                } else {
                    setText(String.format("%s (%d labels)", rangeString, count));
                }
                return this;
            }
        });
        rangesList.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                onSelectionUpdated();
            }
        });
        // Every add, remove or change in the model, including those made by Optimize and Clear,
        // goes through onLabelRangesChanged.
        rangesModel.addListDataListener(new ListDataListener() {
            @Override
            public void intervalRemoved(ListDataEvent e) {
                onLabelRangesChanged();
            }

            @Override
            public void intervalAdded(ListDataEvent e) {
                onLabelRangesChanged();
            }

            @Override
            public void contentsChanged(ListDataEvent e) {
                onLabelRangesChanged();
            }
        });
        listPanel = new JPanel(new SpringLayout());
        listPanel.add(new JScrollPane(rangesList));
        listPanel.setBorder(GUIUtils.createBorder("Label ranges"));
        SpringUtilities.makeCompactGrid(listPanel, 1, 1, 4, 0, 4, 4);
        JPanel contentPanel = new JPanel(new BorderLayout());
        contentPanel.add(listPanel, BorderLayout.CENTER);
        return contentPanel;
    }

    private JComponent getButtonsComponent() {
        JButton importButton = new JButton("Import labels");
        importButton.setMnemonic(KeyEvent.VK_I);
        importButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onImportLabelRanges();
            }
        });
        optimizeButton = new JButton("Optimize");
        optimizeButton.setMnemonic(KeyEvent.VK_O);
        // Optimize and Remove start disabled; the first model change enables Optimize, and a list
        // selection enables Remove.
        optimizeButton.setEnabled(false);
        optimizeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onOptimizeLabelRanges();
            }
        });
        removeButton = new JButton("Remove");
        removeButton.setMnemonic(KeyEvent.VK_R);
        removeButton.setEnabled(false);
        removeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onRemoveLabelRanges();
            }
        });
        JButton clearButton = new JButton("Clear");
        clearButton.setMnemonic(KeyEvent.VK_C);
        clearButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onClearLabelRanges();
            }
        });
        JPanel buttonPanel = new JPanel(new FlowLayout());
        buttonPanel.add(importButton);
        buttonPanel.add(optimizeButton);
        buttonPanel.add(removeButton);
        buttonPanel.add(clearButton);
        return buttonPanel;
    }

    public JComponent getMainPanel() {
        return mainPanel;
    }

    public List<Range<Address>> getLabelRanges() {
        return rangesModel.getRanges();
    }

    /**
     * Same effect as the Clear button, but without the catch, so exceptions reach the caller.
     */
    public void clearRanges() {
        rangesModel.clear();
    }

    /**
     * Runs both editors' own checks first and stops on errors, because the cross-field checks need
     * both parsed values. With a valid start and an empty end, no range checks apply. Otherwise
     * the end must share the start's type identifier and must not compare lower than the start; an
     * end below the start gets "Must not be lower than the first label ID" on the end editor.
     */
    private void validateEditors() {
        startLabelIdEditor.validate();
        endLabelIdEditor.validate();
        if (startLabelIdEditor.hasErrors() || endLabelIdEditor.hasErrors()) return;

        Long startLabelId = startLabelIdEditor.getValue();
        Long endLabelId = endLabelIdEditor.getValue();
        Address startAddress = Address.fromId(startLabelId);
        if (endLabelId != null) {
            Address endAddress = Address.fromId(endLabelId);
            if (startAddress.getTypeIdentifier() != endAddress.getTypeIdentifier()) {
                endLabelIdEditor.addError("Must be of same label type range");
            }
            if (endAddress.compareTo(startAddress) < 0) {
                endLabelIdEditor.addError("Must not be lower than the first label ID");
            }
        }
    }

    /**
     * Runs for every model event, so after any add, remove or clear Optimize becomes available
     * again.
     */
    private void onLabelRangesChanged() {
        int rangesCount = rangesModel.getRangesCount();
        int labelsCount = rangesModel.getTotalLabelsCount();
        listPanel.setBorder(GUIUtils.createBorder(String.format("%d Label ranges (%s total labels)", rangesCount, labelsCount)));
        optimizeButton.setEnabled(true);
    }

    private void onSelectionUpdated() {
        // getSelectedIndex is -1 when nothing is selected, so Remove is enabled only while some
        // range is selected.
        boolean hasSelection = rangesList.getSelectedIndex() != -1;
        removeButton.setEnabled(hasSelection);
    }

    private void onAddLabelRange() {
        try {
            validateEditors();
            // Checked again here, because validateEditors can add cross-field errors after its own
            // early check.
            if (startLabelIdEditor.hasErrors() || endLabelIdEditor.hasErrors()) return;

            Long startLabelId = startLabelIdEditor.getValue();
            Long endLabelId = endLabelIdEditor.getValue();
            Address startAddress = Address.fromId(startLabelId);
            if (endLabelId != null) {
                Address endAddress = Address.fromId(endLabelId);
                Range<Address> labelRange = new Range<Address>(startAddress, endAddress);
                rangesModel.addLabelRange(labelRange);
            } else {
                Range<Address> singleLabel = new Range<Address>(startAddress, startAddress);
                rangesModel.addLabelRange(singleLabel);
            }
            // Clearing and refocusing happen only after a successful add, so invalid input stays
            // in the fields with its errors.
            startLabelIdEditor.clear();
            endLabelIdEditor.clear();
            startLabelIdEditor.getEditorComponent().requestFocusInWindow();
        } catch (Exception exc) {
            logger.logException(exc);
        }
    }

    private void onClearForm() {
        try {
            startLabelIdEditor.clear();
            endLabelIdEditor.clear();
        } catch (Exception exc) {
            logger.logException(exc);
        }
    }

    private void onImportLabelRanges() {
        try {
            LabelRangeImport labelImport = new LabelRangeImport();
            // The chooser opens in a "data" directory relative to the working directory and
            // accepts several .csv files at once.
            JFileChooser fileChooser = new JFileChooser("data");
            fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            fileChooser.setMultiSelectionEnabled(true);
            fileChooser.setFileFilter(new FileNameExtensionFilter("Label files (*.csv)", "csv"));
            int result = fileChooser.showOpenDialog(null);
            if (result == JFileChooser.APPROVE_OPTION) {
                File[] labelFiles = fileChooser.getSelectedFiles();
                // Files are read in selection order and their ranges appended. An exception in one
                // file ends the import, while ranges already added from earlier files stay in the
                // list.
                for (File labelFile : labelFiles) {
                    List<Range<Address>> labelRanges = labelImport.readLabelRangesFromFile(labelFile);
                    for (Range<Address> labelRange : labelRanges) {
                        rangesModel.addLabelRange(labelRange);
                    }
                }
            }
        } catch (Exception exc) {
            logger.logException(exc);
        }
    }

    private void onOptimizeLabelRanges() {
        try {
            // With zero or one range nothing is recomputed, but the button is still disabled
            // below.
            if (rangesModel.getRanges().size() > 1) {
                // The optimized list is computed before the model is cleared, then re-added range
                // by range.
                LicenceContent licenceContent = new LicenceContent(rangesModel.getRanges(), new HashSet<>());
                List<Range<Address>> optimizedRanges = licenceContent.getOptimizedRanges();
                rangesModel.clear();
                for (Range<Address> labelRange : optimizedRanges) {
                    rangesModel.addLabelRange(labelRange);
                }
            }
            // Disabled only after the re-adds, because each add fires a model event that
            // re-enables Optimize.
            optimizeButton.setEnabled(false);
        } catch (Exception exc) {
            logger.logException(exc);
        }
    }

    private void onRemoveLabelRanges() {
        try {
            int[] selectedIndices = rangesList.getSelectedIndices();
            // Walks the selected indices, which Swing returns in ascending order, from last to
            // first, so each removal leaves the lower indices still to remove in place. For
            // example, with rows 1 and 3 selected, removing row 1 first would shift the old row 3
            // to index 2.
            for (int iterationIndex = selectedIndices.length - 1; iterationIndex >= 0; iterationIndex--) {
                int indexInList = selectedIndices[iterationIndex];
                rangesModel.removeElement(indexInList);
            }
        } catch (Exception exc) {
            logger.logException(exc);
        }
    }

    private void onClearLabelRanges() {
        try {
            rangesModel.clear();
        } catch (Exception exc) {
            logger.logException(exc);
        }
    }
}
