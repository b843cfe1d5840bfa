package at.draverel.toolkit.gui;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.swing.JTextArea;

/**
 * An output stream, which writes its contents to a text area.
 */
public class TextAreaOutputStream extends OutputStream {

    private final JTextArea textArea;
    private StringBuilder lineBuffer = new StringBuilder();

    public TextAreaOutputStream(JTextArea textArea) {
        this.textArea = textArea;
        this.textArea.setEditable(false);
        this.textArea.setLineWrap(false);
    }

    @Override
    public void write(int i) throws IOException {
        // Each byte is held as one char and decoded on flush. Text reaches the area only on flush.
        lineBuffer.append((char) (i & 0xFF));
    }

    @Override
    public void flush() throws IOException {
        // Appends everything buffered since the last flush, then starts an empty buffer.
        textArea.append(new String(lineBuffer.toString().getBytes(StandardCharsets.ISO_8859_1), Charset.defaultCharset()));
        lineBuffer = new StringBuilder();
        super.flush();
    }
}
