/*
 * Adds a "Transparent" tab to a color chooser with a single check box. Checking it replaces the
 * selected color with one of the same red, green and blue and an alpha of 0, and unchecking sets
 * the alpha to 255.
 */
package at.draverel.toolkit.gui.options;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.colorchooser.AbstractColorChooserPanel;

public class TransparentColorChooserPanel extends AbstractColorChooserPanel {
    @Override
    public void updateChooser() {
    }

    @Override
    protected void buildChooser() {
        JPanel mainPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        final JCheckBox checkBox = new JCheckBox("Transparent", false);
        checkBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent actionEvent) {
                Color selectedColor = getColorSelectionModel().getSelectedColor();
                // Only alpha changes: red (200, 10, 10) becomes (200, 10, 10, 0) when checked, and
                // back to 255 when unchecked.
                Color color = new Color(selectedColor.getRed(),
                        selectedColor.getGreen(),
                        selectedColor.getBlue(),
                        checkBox.isSelected() ? 0 : 255);
                getColorSelectionModel().setSelectedColor(color);
            }
        });
        mainPanel.add(checkBox);
        add(mainPanel);
    }

    @Override
    public String getDisplayName() {
        return "Transparent";
    }

    @Override
    public Icon getSmallDisplayIcon() {
        // No icons are given, so the tab shows only its display name.
        return null;
    }

    @Override
    public Icon getLargeDisplayIcon() {
        return null;
    }
}
