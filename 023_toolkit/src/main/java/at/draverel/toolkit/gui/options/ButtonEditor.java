/*
 * Edits a string option in a table cell as a row of mutually exclusive icon toggle buttons, one
 * per entry of the icon mapping, whose key is both the button name and the value it stands for.
 * The constructor builds the panel once. Each time the table asks for the editor, getPanel records
 * the table and row and re-selects the button that matches the option stored in column 1 of that
 * row. Clicking a button stops editing, and the listener registered in the constructor then reads
 * the selected button's name and dispatches an OptionChangeEvent for that row's option path and
 * the constructor's field ID.
 */
package at.draverel.toolkit.gui.options;

import at.draverel.toolkit.gui.DisplayableOption;
import at.draverel.toolkit.gui.event.EventDispatcher;
import at.draverel.toolkit.gui.event.OptionChangeEvent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractCellEditor;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

public class ButtonEditor extends AbstractCellEditor implements TableCellEditor {

    /**
     * Built once in the constructor and returned for every row; the only row-specific state is
     * which button is selected.
     */
    private final JPanel buttonPanel;

    /**
     * Filled by createButtonPanel in the iteration order of the icon mapping; getValue and
     * updateValue scan it.
     */
    private List<JToggleButton> buttons;

    /**
     * Table and row of the cell last handed out by getPanel. The editing-stopped listener reads
     * the option entry from them, so they must be set before any button is clicked.
     */
    private JTable table;

    private int row;
    /**
     * Tallest icon height plus 10 pixels of padding, e.g. icons 16 and 24 pixels high give 34; it
     * stays 0 for an empty mapping.
     */
    private int height = 0;


    public ButtonEditor(final EventDispatcher eventDispatcher, final int fieldId, DisplayableOption option, Map<String, ImageIcon> iconMapping) {
        addCellEditorListener(new CellEditorListener() {

            @Override
            public void editingStopped(ChangeEvent paramChangeEvent) {
                // Column 1 of the row is expected to hold an OptionsTableEntry, whose path
                // identifies the option being changed.
                OptionsTableEntry optionEntry = (OptionsTableEntry) table.getModel().getValueAt(row, 1);
                OptionChangeEvent oce = new OptionChangeEvent(optionEntry.getPath(), fieldId, getValue());
                eventDispatcher.dispatchEvent(oce);
            }

            @Override
            public void editingCanceled(ChangeEvent paramChangeEvent) {
            }
        });

        buttonPanel = createButtonPanel(iconMapping, option.getValue());
    }

    private JPanel createButtonPanel(Map<String, ImageIcon> iconMapping, String value) {
        JPanel panel = new JPanel(new BorderLayout());
        JToolBar toolBar = new JToolBar();
        toolBar.setBackground(Color.WHITE);
        panel.add(toolBar, BorderLayout.PAGE_START);

        toolBar.setFloatable(false);
        toolBar.setRollover(true);
        toolBar.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        toolBar.setMargin(new Insets(0, 0, 0, 0));

        ButtonGroup group = new ButtonGroup();
        buttons = new ArrayList<JToggleButton>();

        for(Map.Entry<String, ImageIcon> entry : iconMapping.entrySet()) {
            // A button starts selected when its lowercased key equals the option's current value.
            JToggleButton button = new JToggleButton(entry.getValue(), entry.getKey().toLowerCase().equals(value));
            height = Math.max(height, entry.getValue().getIconHeight() + 10);
            button.setFocusable(false);
            button.setName(entry.getKey());
            button.setMargin(new Insets(0, 0, 0, 0));
            button.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent paramActionEvent) {
                    // Each click ends editing at once, so a single click commits the new choice
                    // through the editing-stopped listener.
                    fireEditingStopped();
                }
            });
            buttons.add(button);
            group.add(button);
            toolBar.add(button);
        }

        panel.validate();
        return panel;
    }

    /**
     * Returns the name, which is the mapping key, of the selected button, or null if none is
     * selected; the ButtonGroup keeps at most one selected.
     */
    protected String getValue() {
        for (JToggleButton button : buttons) {
            if (button.isSelected()) {
                return button.getName();
            }
        }
        return null;
    }

    /**
     * Syncs the selection to the option value stored in the current row; it does nothing until a
     * table has been set.
     */
    private void updateValue() {
        if (table != null) {
            OptionsTableEntry optionEntry = (OptionsTableEntry) table.getModel().getValueAt(row, 1);
            String value = optionEntry.getDisplayableOption().getValue();
            for (JToggleButton button : buttons) {
                if (button.getName().equals(value)) {
                    button.setSelected(true);
                } else {
                    button.setSelected(false);
                }
            }
        }
    }

    public JPanel getPanel(JTable table, int row) {
        this.table = table;
        if(height > 0 && table.getRowHeight(row) != height) {
        }
        this.row = row;
        updateValue();
        return buttonPanel;
    }

    @Override
    public Object getCellEditorValue() {
        return getValue();
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        return getPanel(table, row);
    }

}
