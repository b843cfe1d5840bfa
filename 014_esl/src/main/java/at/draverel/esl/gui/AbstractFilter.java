/*
 * Adds a live text filter to a JTable. It installs a TableRowSorter on the table and, on every
 * edit of the text field, filters rows by matching the text as a case-insensitive regular
 * expression against the columns whose FilterEntry is enabled. The arrow button opens a popup
 * where entries can be switched on and off, and each toggle refilters immediately. Subclasses
 * receive the table, the model and the shared entry list. getFilterPanel supplies the components
 * to place in a layout.
 */
package at.draverel.esl.gui;

import at.draverel.toolkit.gui.IconUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.List;
import java.util.regex.PatternSyntaxException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.RowFilter;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import org.apache.commons.collections15.CollectionUtils;
import org.apache.commons.collections15.Predicate;

public abstract class AbstractFilter<M extends TableModel> {

    protected final JTable table;
    protected final M tableModel;
    /**
     * The list itself is stored, and its enabled flags are read again on every filter run. Popup
     * toggles change the entries in place.
     */
    protected final List<FilterEntry> filterEntries;

    private final TableRowSorter<M> sorter;

    private JPanel filterPanel;
    private JTextField filterField;
    private JButton filterSelectButton;

    public AbstractFilter(M tableModel, JTable table, List<FilterEntry> filterEntries) {

        this.table = table;
        this.tableModel = tableModel;
        this.filterEntries = filterEntries;

        // Replacing the table's row sorter means filtering and sorting apply to view rows, while
        // the model is left untouched.
        this.sorter = new TableRowSorter<M>(tableModel);
        table.setRowSorter(sorter);

        this.filterField = new JTextField(20);
        // Every insert, removal or attribute change re-applies the filter, so rows update with
        // each keystroke.
        filterField.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void removeUpdate(DocumentEvent event) {
                applyFilter();
            }

            @Override
            public void insertUpdate(DocumentEvent event) {
                applyFilter();
            }

            @Override
            public void changedUpdate(DocumentEvent event) {
                applyFilter();
            }
        });
        filterSelectButton = new JButton();
        filterSelectButton.setIcon(IconUtils.loadIcon("down"));
        filterSelectButton.setToolTipText("Select columns for filter");
        filterSelectButton.setBorder(BorderFactory.createEmptyBorder());
        filterSelectButton.setFocusable(false);
        filterSelectButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {
                showPopupMenu();
            }
        });
        JLabel label = new JLabel("Filter:");
        label.setLabelFor(filterField);
        label.setDisplayedMnemonic(KeyEvent.VK_F);
        // Pressing Enter selects the whole pattern, so the next typing replaces it instead of
        // appending to it.
        filterField.addKeyListener(new KeyAdapter() {

            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    filterField.selectAll();
                }
            }
        });
        this.filterPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        JPanel componentsPanel = new JPanel(new BorderLayout(5, 0));
        componentsPanel.add(label, BorderLayout.LINE_START);
        componentsPanel.add(filterField, BorderLayout.CENTER);
        componentsPanel.add(filterSelectButton, BorderLayout.LINE_END);
        filterPanel.add(componentsPanel);

    }

    /**
     * Calling applyFilter explicitly rebuilds the filter from the current column selection even
     * when the text did not change.
     */
    public void reset() {
        this.filterField.setText("");
        applyFilter();
    }

    /**
     * @return the panel that contains the filter components
     */
    public Component getFilterPanel() {
        return filterPanel;
    }

    private void applyFilter() {

        int[] selectedIndices = getSelectedIndices();
        // With no enabled columns the text is ignored and an accept-all filter is installed
        // instead.
        if (selectedIndices.length > 0) {
            try {
                // The "(?i)" prefix makes matching case-insensitive. Typing "abc" builds
                // "(?i)abc", which matches a cell "xABCy" because regexFilter searches within the
                // value. An empty field gives "(?i)", which matches every row. An incomplete
                // pattern such as "a[" throws, and the previously set filter stays in effect.
                RowFilter<M, Integer> filter = RowFilter.regexFilter(String.format("(?i)%s", filterField.getText()), selectedIndices);
                sorter.setRowFilter(filter);
            } catch (PatternSyntaxException ignore) {
                // Current regular expression is invalid: ignore
            }
        } else {
            // no column selected: show all rows
            RowFilter<M, Integer> filter = new RowFilter<M, Integer>() {

                @Override
                public boolean include(Entry<? extends M, ? extends Integer> entry) {
                    return true;
                }
            };
            sorter.setRowFilter(filter);
        }
        // After each change the first visible row is selected, but only when at least one row
        // remains.
        if (sorter.getViewRowCount() > 0) {
            table.changeSelection(0, 0, false, false);
        }
    }

    /**
     * The menu is rebuilt on every click, so each check box shows the entry's current enabled
     * state.
     */
    private void showPopupMenu() {

        JPopupMenu popupMenu = new JPopupMenu();

        for (final FilterEntry filterEntry : filterEntries) {

            String name = filterEntry.getName();
            boolean isEnabled = filterEntry.isEnabled();

            final JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem(name, isEnabled);
            menuItem.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent event) {
                    filterEntry.setEnabled(menuItem.isSelected());
                    applyFilter();
                }
            });
            popupMenu.add(menuItem);
        }
        popupMenu.show(filterSelectButton, 3, 3);

    }

    /**
     * The model column indices are taken in list order from the enabled entries only. Entries for
     * columns 2, 0 and 5, with column 0 disabled, give [2, 5].
     */
    private int[] getSelectedIndices() {

        Collection<FilterEntry> selectedFilters = CollectionUtils.select(filterEntries, new Predicate<FilterEntry>() {

            @Override
            public boolean evaluate(FilterEntry filterEntry) {
                return filterEntry.isEnabled();
            }
        });
        int[] selectedIndices = new int[selectedFilters.size()];
        int index = 0;
        for (FilterEntry selectedFilter : selectedFilters) {
            selectedIndices[index++] = selectedFilter.getColumnIndex();
        }
        return selectedIndices;
    }

}
