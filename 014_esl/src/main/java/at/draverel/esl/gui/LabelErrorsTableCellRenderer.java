/*
 * Renders a label error value in a table cell as a centred three-digit code, with an HTML tooltip
 * that lists each error kind the value reports. Cells with errors get white text on a red
 * background unless the row is selected, in which case the default renderer's selection colours
 * stay. The focus flag is always passed on as false, so the default focus border is never drawn.
 */
package at.draverel.esl.gui;

import at.draverel.esl.type.LabelErrors;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class LabelErrorsTableCellRenderer extends DefaultTableCellRenderer {

    private static final Color ERROR_BACKGROUND_COLOR = new Color(255, 91, 91);
    private static final Color ERROR_TEXT_COLOR = Color.WHITE;

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, false, row, column);

        // The one renderer instance paints every cell, so each branch sets the colours and tooltip
        // it needs. A null cell clears the tooltip and, when the row is not selected, resets the
        // background.
        if (value != null) {
            // Any non-null value is cast, so this column must hold only LabelErrors objects.
            LabelErrors labelErrors = (LabelErrors) value;
            setText(getErrorText(labelErrors));
            setHorizontalAlignment(SwingConstants.CENTER);
            setToolTipText(getErrorDescription(labelErrors));
            if (!isSelected) {
                if (labelErrors.hasErrors()) {
                    // Error!
                    setForeground(ERROR_TEXT_COLOR);
                    setBackground(ERROR_BACKGROUND_COLOR);
                } else {
                    setForeground(Color.BLACK);
                    setBackground(Color.WHITE);
                }
            }
        } else {
            if (!isSelected) {
                setBackground(Color.WHITE);
            }
            setToolTipText(null);
        }

        return this;
    }

    private String getErrorText(LabelErrors labelErrors) {
        if (labelErrors.hasErrors()) {
            // Pads the code to at least three digits; for example, code 7 shows as 007.
            return String.format("%03d", labelErrors.getErrorCode());
        }
        return "-";
    }

    private String getErrorDescription(LabelErrors labelErrors) {
        // Builds an HTML tooltip so the headline and each reported error sit on separate lines via
        // br tags. Each check is independent, so several errors can be listed at once.
        StringBuilder builder = new StringBuilder();
        builder.append("<html>");
        if (labelErrors.hasErrors()) {
            builder.append(String.format("Error code %d with following errors:", labelErrors.getErrorCode()));
            if (labelErrors.hasDisplayUpdateAtUnspecifiedTemperature()) {
                builder.append("<br>Display was updated at temperature out of specified range");
            }
            if (labelErrors.hasDisplayUpdateErrorDetected()) {
                builder.append("<br>Display failed during update");
            }
            if (labelErrors.hasFlashIntegrityErrors()) {
                builder.append("<br>Flash integrity errors");
            }
            if (labelErrors.hasHighTransmissionFailedRate()) {
                builder.append("<br>High transmission fail rate");
            }
            if (labelErrors.hasTotalNumberOfTransmissionsExceeded()) {
                builder.append("<br>Total number of specified transmissions exceeded");
            }
            if (labelErrors.hasTotalNumberOfUpdatesExceeded()) {
                builder.append("<br>Total number of specified display updates exceeded");
            }
            if (labelErrors.hasUnexpectedResets()) {
                builder.append("<br>Unexpected resets");
            }
            if (labelErrors.hasOtherError()) {
                builder.append("<br>Other hardware related errors");
            }
        } else {
            builder.append("No errors");
        }
        builder.append("</html>");
        return builder.toString();
    }

}
