/*
 * Renders a table cell holding a Progress<Integer>: finished progress becomes a centred label in
 * green on success or red on failure, and running progress becomes a progress bar showing its text
 * and value. A new component is built on every call, and a null cell yields null.
 */
package at.draverel.toolkit.gui;

import at.draverel.toolkit.Progress;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

public class ProgressTableCellRenderer implements TableCellRenderer {

    private static final Color SUCCESSFUL_TEXT_COLOR = new Color(15, 127, 15);
    private static final Color FAILED_TEXT_COLOR = Color.RED;

    @SuppressWarnings("unchecked")
    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
        if (value != null) {
            // The unchecked cast assumes every non-null value in this column is a Progress with
            // Integer bounds.
            final Progress<Integer> progress = (Progress<Integer>) value;
            if (progress.isFinished()) {
                final JLabel label = new JLabel(progress.getText());
                label.setOpaque(true);
                label.setHorizontalAlignment(SwingConstants.CENTER);
                final Color foreground = progress.isFailed() ? FAILED_TEXT_COLOR : SUCCESSFUL_TEXT_COLOR;
                // Selected rows use the table's selection colours instead, so the status colour
                // shows only on unselected rows.
                label.setForeground(isSelected ? table.getSelectionForeground() : foreground);
                label.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
                return label;
            } else {
                // The bar's range comes from the progress's own min and max, so its value is drawn
                // relative to them.
                final JProgressBar progressBar = new JProgressBar(progress.getMin(), progress.getMax());
                progressBar.setStringPainted(true);
                progressBar.setString(progress.getText());
                progressBar.setValue(progress.getValue());
                return progressBar;
            }
        }

        return null;
    }
}
