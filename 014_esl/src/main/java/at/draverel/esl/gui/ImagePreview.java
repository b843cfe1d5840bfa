/*
 * Shows a scaled preview of the image selected in a JFileChooser, acting as a property listener on
 * that chooser. A selection change stores the file and a directory change clears it. While the
 * component is on screen, the file is read into a full image, scaled to fit the current size, and
 * repainted. Resizing rescales from the stored full image without reading the file again.
 */
package at.draverel.esl.gui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;

@SuppressWarnings("serial")
public class ImagePreview extends JComponent implements PropertyChangeListener {

    /**
     * The full-size image read from the file, or null when no file is selected or the file could
     * not be read.
     */
    private ImageIcon image = null;
    private ImageIcon thumbnail = null;
    private File file = null;

    public ImagePreview(int width, int height) {
        setPreferredSize(new Dimension(width, height));
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                if (ImagePreview.this.isShowing()) {
                    loadThumbnail();
                    repaint();
                }
            }
        });
    }

    private void loadImage() {
        if (file == null) {
            image = null;
            return;
        }

        try {
            // ImageIO returns null when no reader supports the file.
            Image loaded = ImageIO.read(file);
            image = loaded != null ? new ImageIcon(loaded) : null;
        } catch (IOException ignore) {
            image = null;
        }
    }

    private void loadThumbnail() {
        if (image == null) {
            thumbnail = null;
            return;
        }

        // Calculate the scaling value.
        double aspectRatio = (double) image.getIconWidth() / image.getIconHeight();
        // Width is checked first. For example, a 400x200 image in a 180x120 box has a ratio of
        // 2.0, so height = min(120, floor(180/2.0) = 90) = 90 and width = floor(90*2.0) = 180,
        // giving a 180x90 thumbnail.
        if (image.getIconWidth() > getWidth()) {
            // The image is too wide.
            int height = Math.min(getHeight(), (int) Math.floor(getWidth() / aspectRatio));
            int width = (int) Math.floor(height * aspectRatio);
            thumbnail = new ImageIcon(image.getImage().getScaledInstance(width, height, Image.SCALE_SMOOTH));
        } else if (image.getIconHeight() > getHeight()) {
            // The image is too high.
            int width = Math.min(getWidth(), (int) Math.floor(getHeight() * aspectRatio));
            int height = (int) Math.floor(width / aspectRatio);
            thumbnail = new ImageIcon(image.getImage().getScaledInstance(width, height, Image.SCALE_SMOOTH));
        } else {
            // The image is smaller, no need to scale.
            thumbnail = image;
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent e) {
        boolean changed = false;
        String property = e.getPropertyName();

        if (JFileChooser.DIRECTORY_CHANGED_PROPERTY.equals(property)) {
            // Reset file.
            file = null;
            changed = true;
        } else if (JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(property)) {
            // Update file.
            file = (File) e.getNewValue();
            changed = true;
        }

        // Both images are dropped before any reload, so a hidden component paints nothing instead
        // of the previous file.
        if (changed) {
            thumbnail = null;
            image = null;
            if (isShowing()) {
                loadImage();
                loadThumbnail();
                repaint();
            }
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (thumbnail != null) {
            // Centres the thumbnail by offsetting it by half the spare width and height; for
            // example, a 180x90 thumbnail in a 180x120 box is drawn at (0, 15).
            int x = getWidth() / 2 - thumbnail.getIconWidth() / 2;
            int y = getHeight() / 2 - thumbnail.getIconHeight() / 2;
            thumbnail.paintIcon(this, g, x, y);
        }
    }
}
