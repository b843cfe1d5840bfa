/*
 * Draws a fraction as a progress bar from 0 to 100 in a table cell, creating a new bar on each
 * call.
 */
package at.draverel.esl.gui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class PercentageTableCellRenderer implements TableCellRenderer {

    private static final Color GOOD_COLOR = new Color(15, 127, 15);
    private static final Color BAD_COLOR = Color.RED;

    private static final int BAD_VALUE = 75;

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        JProgressBar progressBar = new JProgressBar(0, 100);
        progressBar.setStringPainted(true);

        if (value != null) {
            // The value must be a Double fraction. For example, 0.764 rounds to 76, which is above
            // the limit of 75, so it is drawn red; 0.75 gives 75 and stays green. A null cell
            // shows an empty bar.
            double doubleValue = (Double) value;
            int intValue = (int) Math.round(doubleValue * 100);

            progressBar.setForeground(intValue > BAD_VALUE ? BAD_COLOR : GOOD_COLOR);
            progressBar.setValue(intValue);
        }

        return progressBar;
    }

}
