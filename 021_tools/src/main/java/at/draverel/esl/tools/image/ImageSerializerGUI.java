/*
 * Runs a small Swing window that converts between images and Base64 text. showFrame puts a text
 * area and an image label side by side above three buttons. Their handlers call openImage, decode
 * and saveImage, and a failure becomes a logged error plus a message dialog. The image last opened
 * or decoded is held in the image field, which only setImage writes, and setImage also refreshes
 * the label. Save writes that held image, so edits to the text take effect only after Base64 to
 * image is pressed.
 */
package at.draverel.esl.tools.image;

import at.draverel.esl.gui.ESLFrame;
import at.draverel.toolkit.gui.GUIUtils;
import at.draverel.toolkit.gui.IconUtils;
import at.draverel.toolkit.image.ImageSerializer;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

import org.apache.commons.io.FileUtils;

/**
 * A Base64 to image and image to Base64 conversion tool. An opened image file is shown and its
 * Base64 text (PNG, as ImageSerializer writes it) fills the text area; Base64 text pasted into the
 * text area is decoded into the image, which can be saved as a PNG file.
 */
public class ImageSerializerGUI {

    /**
     * The static block sets up logging with initLogger before getLogger fetches this class's
     * logger.
     */
    static ESLLogger logger;
    static {
        ESLLogger.initLogger(true);
        logger = ESLLogger.getLogger(ImageSerializerGUI.class);
    }

    private final JTextArea base64TextArea = new JTextArea();
    private final JLabel imageLabel = new JLabel("", SwingConstants.CENTER);
    /**
     * Set in showFrame and used as the parent of every dialog.
     */
    private JFrame frame;

    /**
     * Null until an image has been opened or decoded; onSaveImage checks for that.
     */
    private BufferedImage image;

    public static void main(String[] args) {
        GUIUtils.setSystemLookAndFeel();
        new ImageSerializerGUI().showFrame();
    }

    private void showFrame() {
        frame = new ESLFrame(IconUtils.loadApplicationIcons("ImageSerializerGUI"));
        frame.setTitle("Image Serializer");
        frame.setLayout(new BorderLayout());
        // Closing the window disposes it without calling System.exit.
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        // Base64 text is one long line, so wrapping keeps it readable inside the pane.
        base64TextArea.setLineWrap(true);
        JScrollPane textPane = new JScrollPane(base64TextArea);
        textPane.setBorder(BorderFactory.createTitledBorder("Base64:"));
        JScrollPane imagePane = new JScrollPane(imageLabel);
        imagePane.setBorder(BorderFactory.createTitledBorder("Image:"));
        // One row of two equal columns: text on the left, image on the right.
        JPanel centerPanel = new JPanel(new GridLayout(1, 2));
        centerPanel.add(textPane);
        centerPanel.add(imagePane);
        frame.add(centerPanel, BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel(new FlowLayout());
        buttonPanel.add(createButton("Open image...", new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onOpenImage();
            }
        }));
        buttonPanel.add(createButton("Base64 to image", new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onDecode();
            }
        }));
        buttonPanel.add(createButton("Save image...", new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onSaveImage();
            }
        }));
        frame.add(buttonPanel, BorderLayout.SOUTH);

        // pack sizes the frame from this preferred size; a null parent for setLocationRelativeTo
        // centres it on the screen.
        frame.setPreferredSize(new Dimension(800, 500));
        frame.pack();
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }

    private JButton createButton(String text, ActionListener listener) {
        JButton button = new JButton(text);
        button.addActionListener(listener);
        return button;
    }

    private void onOpenImage() {
        JFileChooser fileChooser = new JFileChooser();
        // Nothing happens if the dialog is cancelled.
        if (fileChooser.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION) {
            try {
                openImage(fileChooser.getSelectedFile());
            } catch (SerializeException exc) {
                showError(exc);
            }
        }
    }

    private void onDecode() {
        try {
            decode();
        } catch (SerializeException exc) {
            showError(exc);
        }
    }

    private void onSaveImage() {
        if (image == null) {
            JOptionPane.showMessageDialog(frame, "No image to save");
            return;
        }
        JFileChooser fileChooser = new JFileChooser();
        if (fileChooser.showSaveDialog(frame) == JFileChooser.APPROVE_OPTION) {
            try {
                saveImage(fileChooser.getSelectedFile());
            } catch (Exception exc) {
                showError(exc);
            }
        }
    }

    private void showError(Exception exc) {
        // The message is always logged; the stack trace is logged only when debug is on.
        logger.error(exc.getMessage());
        logger.logExceptionIfDebugEnabled(exc);
        JOptionPane.showMessageDialog(frame, exc.getMessage(), "Image Serializer", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Reads and shows the image file, and writes its Base64 text into the text area.
     */
    void openImage(File imageFile) throws SerializeException {
        // setImage must run first, because the next line encodes the image field that it assigns.
        setImage(ImageSerializer.readImage(imageFile));
        base64TextArea.setText(ImageSerializer.toBase64String(image));
        // Moves the caret to the start so the view shows the beginning of the long text.
        base64TextArea.setCaretPosition(0);
    }

    /**
     * Decodes the Base64 text of the text area and shows the image.
     */
    void decode() throws SerializeException {
        // Trimming drops the whitespace and line breaks that pasting often adds around the text.
        setImage(ImageSerializer.fromBase64String(base64TextArea.getText().trim()));
    }

    void saveImage(File imageFile) throws SerializeException, IOException {
        // Writes the bytes from ImageSerializer.toBytes unchanged, so the extension typed in the
        // dialog does not change the format.
        FileUtils.writeByteArrayToFile(imageFile, ImageSerializer.toBytes(image));
    }

    /**
     * Keeps the field and the shown icon in step.
     */
    private void setImage(BufferedImage image) {
        this.image = image;
        imageLabel.setIcon(new ImageIcon(image));
    }

    /**
     * Lets code in the same package reach the text area without going through the window.
     */
    JTextArea getBase64TextArea() {
        return base64TextArea;
    }
}
