/*
 * A file chooser for picking one or more csv label files. Its side panel holds a check box that
 * the caller reads back after the dialog closes.
 */
package at.draverel.esl.gui;

import at.draverel.toolkit.gui.GUIUtils;

import java.awt.BorderLayout;
import java.util.Collections;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.filechooser.FileNameExtensionFilter;

@SuppressWarnings("serial")
public class RegisterLabelsFileChooser extends JFileChooser {

    private final Set<String> existingTags;

    private final JCheckBox addFilenameAsTag;

    public RegisterLabelsFileChooser(String imageDirectory, Set<String> existingTags) {
        super(imageDirectory);
        setFileSelectionMode(FILES_ONLY);
        setMultiSelectionEnabled(true);
        setFileFilter(new FileNameExtensionFilter("Label files (*.csv)", "csv"));

        this.existingTags = existingTags;

        addFilenameAsTag = new JCheckBox("Add filename as tag");

        setAccessory(createAccessory());
    }

    private JComponent createAccessory() {
        JPanel tagsPanel = new JPanel(new BorderLayout());
        tagsPanel.setBorder(GUIUtils.createBorder("Tags", 0, 7, 0, 0));
        // Placed at the top of the panel so the check box keeps its preferred height instead of
        // stretching.
        tagsPanel.add(addFilenameAsTag, BorderLayout.NORTH);

        JPanel accessory = new JPanel(new BorderLayout());
        accessory.add(tagsPanel, BorderLayout.CENTER);

        return accessory;
    }

    public boolean isAddFilenameAsTag() {
        return addFilenameAsTag.isSelected();
    }

    /**
     * Always returns an empty, immutable set.
     */
    public Set<String> getSelectedTags() {
        return Collections.emptySet();
    }

}
