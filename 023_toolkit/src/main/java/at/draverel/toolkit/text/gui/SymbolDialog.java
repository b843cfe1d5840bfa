/*
 * Modal Swing dialog for picking a character from a chosen font and glyph subset, either by
 * clicking it in a wrapping list or by typing its hex code. The constructor builds the font and
 * subset selectors, the list and the hex field, then queues the list fill and the first selection
 * on the event thread; later updates also run through invokeLater. The ignoreChanges flag is
 * raised while code changes the field, combo box or list, so their listeners do not trigger each
 * other in a loop. hasResult reports whether font, subset and code are all set; Cancel clears them
 * and Insert keeps them.
 */
package at.draverel.toolkit.text.gui;

import at.draverel.toolkit.text.GlyphSet;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SymbolDialog {

    private final JDialog dialog;
    private Font font;
    private GlyphSet subset;
    private JTextField hexTextField;
    /**
     * Code point chosen so far, set from a list selection or from parsed hex text; null until then
     * and after a cancel.
     */
    private Integer unicode;
    private JList list;
    private DefaultListModel model;
    private JComboBox subsetComboBox;
    /**
     * Shared by all dialogs and filled on first use by listFonts, so the system fonts are queried
     * only once.
     */
    private static Font[] fontList = null;
    /**
     * Raised around programmatic changes; the subset, list and hex listeners skip their work while
     * it is true.
     */
    private boolean ignoreChanges = false;

    public SymbolDialog(Frame owner) {
        // Modal, so setVisible(true) in showDialog blocks until Insert, Cancel, Escape or the
        // close button hides the dialog.
        dialog = new JDialog(owner, true);
        dialog.setTitle("Symbols");
        dialog.setLayout(new BorderLayout());
        // The close button is routed to onCancelButton, so closing the window clears the result
        // just as Cancel does.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                onCancelButton();
            }
        });

        // Top Panel for Font selection

        JPanel headerPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        headerPanel.add(new JLabel("Font:"));

        // Retrieve all available fonts of the system

        final JComboBox fontComboBox = new JComboBox<>(listFonts());
        final DefaultListCellRenderer renderer = new DefaultListCellRenderer();
        fontComboBox.setRenderer(new ListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                // A Font would otherwise be shown through toString, so the combo box shows the
                // font name instead; null or blank values become empty text.
                value = value == null || value.toString().isEmpty() ? "" : ((Font) value).getName();
                return renderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            }
        });
        // Assumes at least one installed font; the first one becomes the initial font.
        fontComboBox.setSelectedIndex(0);
        font = (Font) fontComboBox.getSelectedItem();
        fontComboBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                font = (Font) fontComboBox.getSelectedItem();
                onFontChanged();
            }
        });
        headerPanel.add(fontComboBox);

        headerPanel.add(new JLabel("Subset:"));

        subsetComboBox = new JComboBox<>(GlyphSet.values());
        subsetComboBox.setEditable(false);
        subsetComboBox.setSelectedIndex(0);
        subset = (GlyphSet) subsetComboBox.getSelectedItem();
        // Without the guard, updateCaretPosition selecting a subset would call onSubsetChanged and
        // reset the hex field to the start of the subset.
        subsetComboBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // React only to changes made by the user, not to programmatic updates
                if (!ignoreChanges) {
                    subset = (GlyphSet) subsetComboBox.getSelectedItem();
                    onSubsetChanged();
                }
            }
        });
        headerPanel.add(subsetComboBox);

        // Center Panel for character display

        JPanel centerPanel = new JPanel(new BorderLayout());

        model = new DefaultListModel<>();
        list = new JList(model);
        // Together with HORIZONTAL_WRAP, -1 lets the list fit as many cells in a row as the width
        // allows.
        list.setVisibleRowCount(-1);
        final DefaultListCellRenderer renderer2 = new DefaultListCellRenderer();
        list.setCellRenderer(new ListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                Component com = renderer2.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (com instanceof JComponent) {
                    JComponent comp = (JComponent) com;
                    // Alignment 1 centres the glyph; the panel takes over the cell's colours and
                    // border so selection and focus still show, and the glyph is drawn in the
                    // chosen font at 20 points.
                    JPanel p = new JPanel(new FlowLayout(1, 0, 0));
                    p.setBackground(com.getBackground());
                    p.setForeground(com.getForeground());
                    p.setBorder(comp.getBorder());
                    comp.setFont(font.deriveFont(20f));
                    comp.setBorder(null);
                    p.add(com);
                    return p;
                } else {
                    return com;
                }
            }
        });
        list.setFont(list.getFont().deriveFont(20f));
        list.setLayoutOrientation(JList.HORIZONTAL_WRAP);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent event) {
                // React only to changes made by the user, not to programmatic updates
                if (!ignoreChanges && !event.getValueIsAdjusting()) {
                    listSelectionChanged();
                }
            }
        });
        centerPanel.add(new JScrollPane(list), BorderLayout.CENTER);

        // Bottom Panel for Unicode Information

        JPanel bottomPanel = new JPanel(new BorderLayout());
        JPanel unicodePanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        unicodePanel.add(new JLabel("Unicode char:"));
        hexTextField = new JTextField(5);
        hexTextField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void removeUpdate(DocumentEvent e) {
                validateHexValue();
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                validateHexValue();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                validateHexValue();
            }
        });
        unicodePanel.add(hexTextField);
        bottomPanel.add(unicodePanel, BorderLayout.NORTH);

        JPanel btnPanel = new JPanel(new FlowLayout());
        JButton insertButton = new JButton("Insert");
        insertButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onInsertButton();
            }
        });
        btnPanel.add(insertButton);
        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onCancelButton();
            }
        });
        btnPanel.add(cancelButton);
        bottomPanel.add(btnPanel, BorderLayout.SOUTH);

        // Both calls are queued, and the selection runs after the fill because invokeLater runs
        // tasks in order.
        updateContent();
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                list.setSelectedIndex(0);
            }
        });

        dialog.add(bottomPanel, BorderLayout.SOUTH);
        dialog.add(centerPanel, BorderLayout.CENTER);
        dialog.add(headerPanel, BorderLayout.NORTH);
        dialog.setPreferredSize(new Dimension(400, 300));
        registerEscapeKeyAction(dialog);
        dialog.pack();
    }

    /**
     * Deferred to the event thread, so subset and font are read when the task runs, not when it is
     * queued.
     */
    private void updateContent() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                model.removeAllElements();
                List<String> charList = subset.getGlyphList(font);
                for (String str : charList) {
                    model.addElement(str);
                }
            }
        });
    }

    protected void listSelectionChanged() {
        Object o = list.getSelectedValue();
        if (o != null && !o.toString().isEmpty()) {
            String str = o.toString();
            char c = str.toCharArray()[0];
            // OR-ing 0x10000 and dropping the first digit pads the code to four digits: char 0x41
            // gives 10041, then 0041. Only the first char of the string is used.
            String hex = Integer.toHexString(c | 0x10000).substring(1);
            // Guarded so that updating the field does not run validateHexValue and move the subset
            // again.
            ignoreChanges = true;
            hexTextField.setText(hex.toUpperCase());
            ignoreChanges = false;
            unicode = Integer.valueOf(hex, 16);
        }
    }

    protected void onCancelButton() {
        dialog.setVisible(false);
        dialog.dispose();
        // Clearing all three makes hasResult false after a cancel.
        font = null;
        subset = null;
        unicode = null;
    }

    /**
     * Insert keeps the current font, subset and code as the result.
     */
    protected void onInsertButton() {
        dialog.setVisible(false);
        dialog.dispose();
    }

    protected void validateHexValue() {
        if (!ignoreChanges) {
            String newValue = hexTextField.getText();
            // Empty or non-hex text leaves unicode at its last value and changes nothing in the
            // view.
            if (newValue != null && !newValue.isEmpty()) {
                boolean success = false;
                try {
                    unicode = Integer.parseInt(newValue, 16);
                    success = true;
                } catch (NumberFormatException exp) {
                    // Ignore as we check the success variable below
                }

                if (success) {
                    updateCaretPosition();
                }
            }
        }
    }

    private void updateCaretPosition() {
        GlyphSet rangeSubset = null;
        // Takes the first subset whose inclusive range holds the code; if none matches, the view
        // stays as it is.
        for (final GlyphSet cs : GlyphSet.values()) {
            if (unicode >= cs.getStart() && unicode <= cs.getEnd()) {
                rangeSubset = cs;
                break;
            }
        }
        if (rangeSubset != null) {
            final GlyphSet grs = rangeSubset;
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    // The guard stops the combo box and list listeners from running
                    // onSubsetChanged and listSelectionChanged during this rebuild.
                    ignoreChanges = true;
                    subset = grs;
                    subsetComboBox.setSelectedItem(grs);
                    model.removeAllElements();
                    List<String> charList = subset.getGlyphList(font);
                    for (String str : charList) {
                        model.addElement(str);
                    }
                    // The index is the offset from the start of the subset, e.g. code 0x2022 in a
                    // subset starting at 0x2000 selects index 34.
                    list.setSelectedIndex(unicode - grs.getStart());
                    ignoreChanges = false;
                }
            });
        }
    }

    protected void onSubsetChanged() {
        updateContent();
        // Writes the subset start as at least four uppercase hex digits, e.g. 0x25A0 becomes 25A0;
        // the field's listener then parses it and selects that first glyph.
        hexTextField.setText(String.format("%04X", subset.getStart()));
    }

    protected void onFontChanged() {
        // Captured before the refill, so the same position is selected again in the new font once
        // the queued fill has run.
        final int selectedIndex = list.getSelectedIndex();
        updateContent();
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                list.setSelectedIndex(selectedIndex);
            }
        });
    }

    private Font[] listFonts() {
        if (fontList == null) {
            fontList = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
        }
        return fontList;
    }

    /**
     * Centres the dialog on the frame and blocks until it closes, because it is modal.
     */
    public void showDialog(JFrame frame) {
        dialog.setLocationRelativeTo(frame);
        dialog.setVisible(true);
    }

    private void registerEscapeKeyAction(JDialog dialog) {
        // Escape anywhere in the focused dialog cancels it.
        dialog.getRootPane().registerKeyboardAction(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onCancelButton();
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    public Font getFont() {
        return font;
    }

    public GlyphSet getSubset() {
        return subset;
    }

    public Integer getUnicode() {
        return unicode;
    }

    public boolean hasResult() {
        return getFont() != null && getSubset() != null && getUnicode() != null;
    }
}
