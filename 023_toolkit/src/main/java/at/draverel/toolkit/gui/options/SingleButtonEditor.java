/*
 * Cell editor and renderer for a two-valued option, shown as one toggle button with an icon.
 * Selected means enabledValue and unselected means disabledValue. Each click flips the button and
 * stops editing, and the editor's listener then dispatches an OptionChangeEvent with the entry's
 * path, the field id and the new value. getPanel must be called first, because it records the
 * table and row the listener reads and re-syncs the button from the model's current value.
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

import javax.swing.AbstractCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

public class SingleButtonEditor extends AbstractCellEditor implements TableCellEditor {

    private final JPanel buttonPanel;
    private JTable table;
    private int row;
    /**
     * Icon height plus 10 px, worked out when the panel is built.
     */
    private int height = 0;
    private String disabledvalue;
    private String enabledValue;
    private JToggleButton button;
    /**
     * Tracks the button's selected state so each click sets it to the opposite of the last known
     * value.
     */
    private boolean buttonSelected;

    public SingleButtonEditor(EventDispatcher eventDispatcher, final int fieldId, final DisplayableOption option, ImageIcon icon, String enabledValue, String disabledvalue) {
        this.enabledValue = enabledValue;
        this.disabledvalue = disabledvalue;

        // On stop, the row's entry is read from the model at the stored row, so table and row must
        // already be set by getPanel.
        addCellEditorListener(new CellEditorListener() {
            @Override
            public void editingStopped(ChangeEvent changeEvent) {
                OptionsTableEntry optionEntry = (OptionsTableEntry) table.getModel().getValueAt(row,OptionsTableModel.COL_VALUE);
                OptionChangeEvent oce = new OptionChangeEvent(optionEntry.getPath(),fieldId,getValue());
                eventDispatcher.dispatchEvent(oce);

            }

            @Override
            public void editingCanceled(ChangeEvent changeEvent) {
            }
        });

        buttonPanel = createButtonPanel(icon, option.getValue());

    }

    private JPanel createButtonPanel(ImageIcon icon, String value) {
        JPanel panel = new JPanel(new BorderLayout());
        JToolBar menuBar = new JToolBar();
        menuBar.setBackground(Color.WHITE);
        panel.add(menuBar, BorderLayout.PAGE_START);
        menuBar.setFloatable(false);
        menuBar.setRollover(true);
        menuBar.setMargin(new Insets(0, 0, 0, 0));
        menuBar.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        // Starts selected only when the option's current value equals enabledValue exactly, so
        // case matters.
        button = new JToggleButton(icon, value.equals(this.enabledValue));
        buttonSelected = button.isSelected();
        height = Math.max(height, icon.getIconHeight() + 10);
        button.setFocusable(false);
        button.setMargin(new Insets(0, 0, 0, 0));
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                buttonSelected = !buttonSelected;
                button.setSelected(buttonSelected);
                // Each click commits at once: stopping the edit runs the listener that dispatches
                // the change.
                fireEditingStopped();
            }
        });
        menuBar.add(button);
        panel.validate();
        return panel;
    }

    protected String getValue() {
        return button.isSelected() ? enabledValue : disabledvalue;
    }

    private void updateValue() {
        if (table != null) {
            OptionsTableEntry optionEntry = (OptionsTableEntry) table.getModel().getValueAt(row,OptionsTableModel.COL_VALUE);
            String value = optionEntry.getDisplayableOption().getValue();
            // Re-syncs with the model so a reused panel shows the value of the row being drawn.
            // Nothing happens before a table is known.
            button.setSelected(value.equals(this.enabledValue));
            buttonSelected = button.isSelected();
        }
    }

    public JPanel getPanel(JTable table, int row) {
        this.table = table;
        if(this.height > 0 && table.getRowHeight(row) != this.height){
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
