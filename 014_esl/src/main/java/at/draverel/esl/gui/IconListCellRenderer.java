/*
 * Renders each list item as an icon with its text centred underneath it.
 */
package at.draverel.esl.gui;

import at.draverel.toolkit.gui.IconUtils;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class IconListCellRenderer extends DefaultListCellRenderer {

    /**
     * Caches one icon per item text, so each distinct value is loaded through IconUtils only the
     * first time it is painted. The cache is never cleared, so it grows with the number of
     * distinct texts.
     */
    private final Map<String, ImageIcon> applicationNames = new HashMap<>();

    @Override
    public Component getListCellRendererComponent(@SuppressWarnings("rawtypes") JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        JLabel c = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // A null value skips the icon step, so only what the default renderer sets applies to that
        // cell.
        if (value != null) {
            if (!applicationNames.containsKey(value.toString())) {
                applicationNames.put(value.toString(), new ImageIcon(IconUtils.loadIcon(value.toString(), "icon_template_32")));
            }
            ImageIcon image = applicationNames.get(value.toString());
            c.setIcon(image);
            c.setHorizontalTextPosition(SwingConstants.CENTER);
            c.setVerticalTextPosition(SwingConstants.BOTTOM);
            c.setVerticalAlignment(SwingConstants.CENTER);
            c.setHorizontalAlignment(SwingConstants.CENTER);
            c.setBorder(new EmptyBorder(5, 5, 5, 5));
        }
        return c;
    }

}
