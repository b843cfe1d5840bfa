/*
 * A file chooser for picking a bmp or png label image, with a side panel that shows a preview of
 * the selected file above a task details form. The preview follows the chooser's selection by
 * listening to its property changes. The task settings are read back through the getters after the
 * dialog closes, each one forwarding to the details component.
 */
package at.draverel.esl.gui;

import at.draverel.esl.core.Page;
import at.draverel.esl.updatetask.TaskPriority;
import at.draverel.toolkit.gui.GUIUtils;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.filechooser.FileNameExtensionFilter;

@SuppressWarnings("serial")
public class LabelImageFileChooser extends JFileChooser {

    private final TaskDetailsComponent taskDetails = new TaskDetailsComponent(false);
    /**
     * Sized 180 by 120 pixels, which sets the bounds the preview thumbnail is scaled to.
     */
    private final ImagePreview imagePreview = new ImagePreview(180, 120);

    public LabelImageFileChooser(String imageDirectory) {
        super(imageDirectory);
        setFileFilter(new FileNameExtensionFilter("Bitmaps", "bmp", "png"));
        addPropertyChangeListener(imagePreview);

        setAccessory(createAccessory());
    }

    private JComponent createAccessory() {
        JPanel previewComponent = new JPanel(new BorderLayout());
        previewComponent.setBorder(GUIUtils.createBorder("Image preview", 0, 7, 0, 0));
        previewComponent.add(imagePreview, BorderLayout.CENTER);

        JPanel detailsComponent = new JPanel(new BorderLayout());
        detailsComponent.setBorder(GUIUtils.createBorder("Task details", 3, 7, 0, 0));
        detailsComponent.add(taskDetails, BorderLayout.CENTER);

        // The preview takes the centre so it gets any spare height, while the task details keep
        // their preferred height at the bottom.
        JPanel accessory = new JPanel(new BorderLayout());
        accessory.add(previewComponent, BorderLayout.CENTER);
        accessory.add(detailsComponent, BorderLayout.PAGE_END);

        return accessory;
    }

    public TaskPriority getTaskPriority() {
        return taskDetails.getTaskPriority();
    }

    public boolean isReplaceWaitingTasks() {
        return taskDetails.isReplaceWaitingTasks();
    }

    public Page getPage() {
        return taskDetails.getPage();
    }

    public boolean isPreload() {
        return taskDetails.isPreload();
    }

    public boolean isRotated() {
        return taskDetails.isRotated();
    }

    public int getRotation() {
        return taskDetails.getRotation();
    }
}
