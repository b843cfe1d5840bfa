package at.draverel.esl.gui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;

/**
 * Component that can be added to a JFileChooser as an accessory
 * When an image is selected in the file chooser the thumbnail will be
 * updated to the thumbnail of the selected image
 */
public class ImagePreview extends JComponent implements PropertyChangeListener {

    private ImageIcon image = null;
    private ImageIcon thumbnail = null;
    private File file = null;

    /**
     * The size is only a preferred size; the thumbnail is fitted to the actual component size.
     */
    public ImagePreview(int width, int height) {
        setPreferredSize(new Dimension(width, height));
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent ce) {
                // A resize rescales the image that is already loaded; the file is only read when
                // no image is loaded.
                if (isShowing()) {
                    if (image == null) {
                        loadImage();
                    }
                    loadThumbnail();
                    repaint();
                }
            }
        });
    }

    /**
     * Load Image into memory
     */
    private void loadImage() {
        if (file == null) {
            image = null;
            return;
        }
        try {
            final BufferedImage bufferedImage = ImageIO.read(file);
            // ImageIO.read returns null for unrecognised formats. Such files and read errors both
            // leave no image, so nothing is painted.
            image = (bufferedImage != null) ? new ImageIcon(bufferedImage) : null;
        } catch (IOException ignore) {
            image = null;
        }
    }

    /**
     * Load thumbnail
     */
    private void loadThumbnail() {
        if (image == null) {
            thumbnail = null;
            return;
        }
        // Scales down to fit while keeping the aspect ratio, and never scales up. For example, an
        // 800x400 image in 200x150 has ratio 2, so height = min(150, 100) = 100 and width = 200.
        final double aspectRatio = (double) image.getIconWidth() / image.getIconHeight();
        if (image.getIconWidth() > getWidth()) {
            final int height = Math.max(1, Math.min(getHeight(), (int) Math.round(getWidth() / aspectRatio)));
            final int width = Math.max(1, Math.min(getWidth(), (int) Math.round(height * aspectRatio)));
            thumbnail = new ImageIcon(image.getImage().getScaledInstance(width, height, Image.SCALE_SMOOTH));
        } else if (image.getIconHeight() > getHeight()) {
            // Here only the height is too large. For example, a 100x300 image in 200x150 gives
            // width = min(200, 50) = 50 and height = 150.
            final int width = Math.max(1, Math.min(getWidth(), (int) Math.round(getHeight() * aspectRatio)));
            final int height = Math.max(1, Math.min(getHeight(), (int) Math.round(width / aspectRatio)));
            thumbnail = new ImageIcon(image.getImage().getScaledInstance(width, height, Image.SCALE_SMOOTH));
        } else {
            thumbnail = image;
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        boolean update = false;
        final String property = event.getPropertyName();
        if (JFileChooser.DIRECTORY_CHANGED_PROPERTY.equals(property)) {
            // A directory change drops the current selection.
            file = null;
            update = true;
        } else if (JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(property)) {
            file = (File) event.getNewValue();
            update = true;
        }

        if (update) {
            // The old image and thumbnail are cleared even when hidden, so they are never painted
            // for a different file. The file is only read while showing.
            image = null;
            thumbnail = null;
            if (isShowing()) {
                loadImage();
                loadThumbnail();
                repaint();
            }
        }
    }

    @Override
    protected void paintComponent(Graphics graphics) {
        if (thumbnail != null) {
            // Centres the thumbnail. For example, a 50-wide thumbnail in a 200-wide component
            // gives x = 75.
            final int x = getWidth() / 2 - thumbnail.getIconWidth() / 2;
            final int y = getHeight() / 2 - thumbnail.getIconHeight() / 2;
            thumbnail.paintIcon(this, graphics, x, y);
        }
    }

}
