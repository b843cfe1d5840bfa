/*
 * Cell renderer that colours each row by an error level read from column 0 of the table's model:
 * ERROR gives white on red, WARNING black on yellow, anything else the table's own colours. One
 * label instance serves every cell, so each call resets colours, opacity and text.
 */
package at.draverel.toolkit.gui;

import at.draverel.toolkit.ExecutionStatusElement;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class PropertiesPanelTableRenderer extends JLabel implements TableCellRenderer {
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        ExecutionStatusElement.ErrorLevel level = (ExecutionStatusElement.ErrorLevel) table.getModel().getValueAt(row, 0);
        String textToSet;
        textToSet = value.toString();

        if (level == ExecutionStatusElement.ErrorLevel.ERROR) {
            setBackground(Color.RED);
            setForeground(Color.WHITE);
        } else if (level == ExecutionStatusElement.ErrorLevel.WARNING) {
            setBackground(Color.YELLOW);
            setForeground(Color.BLACK);
        } else {
            setBackground(table.getBackground());
            setForeground(table.getForeground());
        }

        // A JLabel paints its background only when opaque, so the row colour would not show
        // without this.
        setOpaque(true);
        setText(textToSet);

        return this;
    }
}
