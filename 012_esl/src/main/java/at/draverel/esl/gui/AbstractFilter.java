/*
 * Builds a filter bar for a JTable. It installs a TableRowSorter on the table, and every edit of a
 * text field reapplies a case-insensitive regular-expression row filter limited to the columns
 * whose FilterEntry is enabled. A button opens a popup with one check box item per FilterEntry;
 * toggling an item flips that entry and reapplies the filter. When no entry is enabled, a filter
 * that accepts every row is used instead. After each application the first visible row is
 * selected, and getFilterPanel supplies the panel the caller places in its layout.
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

/**
 * Abstract class for a filter for a JTable.
 */
public abstract class AbstractFilter<M extends TableModel> {

    /**
     * Held so applyFilter can select the first visible row after filtering.
     */
    protected final JTable table;
    protected final M tableModel;
    /**
     * Shared list whose enabled flags are changed by the popup items and read by
     * getSelectedIndices on every filter run.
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

        // Replaces any row sorter the table already had, so sorting and filtering both go through
        // this sorter.
        sorter = new TableRowSorter<M>(tableModel);
        table.setRowSorter(sorter);

        filterField = new JTextField(20);
        // All three document events reapply the filter, so typing, deleting and pasting each
        // update the rows at once.
        filterField.getDocument().addDocumentListener(new DocumentListener() {
            public void removeUpdate(DocumentEvent e) {
                applyFilter();
            }
            public void insertUpdate(DocumentEvent e) {
                applyFilter();
            }
            public void changedUpdate(DocumentEvent e) {
                applyFilter();
            }
        });

        // Option button to choose columns to filter
        filterSelectButton = new JButton();
        filterSelectButton.setIcon(IconUtils.loadIcon("down"));
        filterSelectButton.setToolTipText("Select columns for filter");
        filterSelectButton.setBorder(BorderFactory.createEmptyBorder());
        // Not focusable, so clicking it leaves keyboard focus in the filter field.
        filterSelectButton.setFocusable(false);
        filterSelectButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                showPopupMenu();
            }
        });

        final JLabel label = new JLabel("Filter:");
        label.setLabelFor(filterField);
        // Because of setLabelFor, activating the F mnemonic moves focus to the filter field.
        label.setDisplayedMnemonic(KeyEvent.VK_F);

        filterField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Select all the text in the filter box when Enter is pressed in it
                if (e.getKeyCode() == KeyEvent.VK_ENTER) filterField.selectAll();
            }
        });

        // Layout the filter text field and button
        filterPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        // Label at the leading edge, field in the centre and popup button at the trailing edge,
        // with a 5 pixel horizontal gap.
        final JPanel componentsPanel = new JPanel(new BorderLayout(5, 0));
        componentsPanel.add(label, BorderLayout.BEFORE_LINE_BEGINS);
        componentsPanel.add(filterField, BorderLayout.CENTER);
        componentsPanel.add(filterSelectButton, BorderLayout.AFTER_LINE_ENDS);
        filterPanel.add(componentsPanel);
    }

    /**
     * Clearing non-empty text already fires a document event; the explicit call also applies the
     * filter when the field was already empty and no event fires.
     */
    public void reset() {
        filterField.setText("");
        applyFilter();
    }

    /**
     * Only the text field is disabled; the column popup button stays usable.
     */
    protected void setInputEnabled(boolean enabled) {
        filterField.setEnabled(enabled);
    }

    public Component getFilterPanel() {
        return filterPanel;
    }

    /**
     * Apply filter to table
     */
    private void applyFilter() {
        // Get the list of active column filters from the list of check box menu items
        final int[] indices = getSelectedIndices();

        // Empty when no entry is enabled, which selects the show-all branch below.
        if (indices.length > 0) {
            // For format errors, see regexFilter documentation
            try {
                // The (?i) prefix makes matching case-insensitive, and a row passes if the pattern
                // is found in any listed column. For example, text "ab" with indices {0, 2} keeps
                // rows whose column 0 or 2 contains "ab" or "AB". An empty field gives just
                // "(?i)", which matches every row. Incomplete input such as "[" throws
                // PatternSyntaxException, and the previous filter stays in place.
                final RowFilter<M, Integer> rf = RowFilter.regexFilter(String.format("(?i)%s", filterField.getText()), indices); // Case-insensitive
                sorter.setRowFilter(rf);
            } catch (PatternSyntaxException e) {
                // Pattern syntax is invalid; just ignore the latest change
            }
        } else {
            // Show all by using a filter that always returns true
            RowFilter<M, Integer> rf = new RowFilter<M, Integer>() {
                // Accepts every row, so with no columns chosen nothing is hidden.
                public boolean include(Entry<? extends M, ? extends Integer> entry) { return true; }
            };
            sorter.setRowFilter(rf);
        }

        // Update table to show first line after search
        if (sorter.getViewRowCount() > 0) {
            // Selects the first visible row; the row count check keeps it from being called when
            // the filter hid every row.
            table.changeSelection(0, 0, false, false);
        }
    }

    /** Popup menu to choose columns to be filtered. */
    private void showPopupMenu() {
        // A new menu is built on each click so the check marks match the current enabled flags.
        final JPopupMenu popupMenu = new JPopupMenu();
        addPopupItems(popupMenu);

        // Show menu at the button
        popupMenu.show(filterSelectButton, 3, 3);
    }

    /**
     * Create menu item for each column
     */
    protected void addPopupItems(final JPopupMenu popupMenu) {
        // Protected so subclasses can add their own items or replace these.
        for (final FilterEntry filterEntry : filterEntries) {
            final String name = filterEntry.getName();
            final boolean isEnabled = filterEntry.isEnabled();
            final JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem(name, isEnabled);
            menuItem.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // The new check state is written to the entry before reapplying, because
                    // getSelectedIndices reads the entries and not the menu.
                    filterEntry.setEnabled(menuItem.isSelected());
                    applyFilter();
                }
            });
            popupMenu.add(menuItem);
        }
    }

    /** Get array of all selected indices of the corresponding column. */
    private int[] getSelectedIndices() {
        // Keeps only the enabled entries, in list order.
        Collection<FilterEntry> selectedFilters = CollectionUtils.select(filterEntries, new Predicate<FilterEntry>() {
            @Override public boolean evaluate(FilterEntry filterEntry) { return filterEntry.isEnabled(); }
        });
        int[] selectedIndices = new int[selectedFilters.size()];
        int index = 0;
        for (FilterEntry selectedFilter : selectedFilters) {
            // The column indices are handed to regexFilter, which treats them as model column
            // indices.
            selectedIndices[index++] = selectedFilter.getColumnIndex();
        }
        return selectedIndices;
    }

}
