/*
 * Thin wrapper over java.awt font creation and registration with the local GraphicsEnvironment.
 * The File and stream overloads of registerFont first create a font, always as TRUETYPE_FONT, then
 * pass it to registerFont(Font). Its boolean tells whether the environment accepted the font.
 */
package at.draverel.toolkit.text;

import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class JavaFontLoader {

    public boolean registerFont(File fontFile) throws FontFormatException, IOException {
        return registerFont(createFont(fontFile));
    }

    public boolean registerFont(InputStream inputStream) throws FontFormatException, IOException {
        return registerFont(createFont(inputStream));
    }

    public boolean registerFont(Font font) {
        GraphicsEnvironment graphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
        return graphicsEnvironment.registerFont(font);
    }

    /**
     * Font.createFont does not close the stream, so the caller keeps and closes it.
     */
    public Font createFont(InputStream inputStream) throws FontFormatException, IOException {
        return Font.createFont(Font.TRUETYPE_FONT, inputStream);
    }

    public Font createFont(File fontFile) throws FontFormatException, IOException {
        return Font.createFont(Font.TRUETYPE_FONT, fontFile);
    }

}
