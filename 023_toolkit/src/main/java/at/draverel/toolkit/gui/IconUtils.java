/*
 * Loads PNG icons by name from the /icons/ classpath folder, and builds application icons. Every
 * public loader turns a name into a URL through getIconRessource. When that URL is null, it
 * substitutes a 16x16 MissingIcon. Application icons are made by stamping letters taken from the
 * application name onto a template image. The font sizes scale with the template's width.
 */
package at.draverel.toolkit.gui;

import at.draverel.toolkit.image.ImageUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

public class IconUtils
{
    private static final String ICON_PATH = "/icons/";
    private static final String ICON_EXTENSION = ".png";


    /**
     * Load Icon from resources based on the simple name of classForIcon
     *
     * @param classForIcon
     * @return the icon, or a placeholder icon if none is found
     */
    public static Icon loadIcon(Class<?> classForIcon)
    {
        return loadIcon(classForIcon.getSimpleName());
    }

    public static Icon loadIcon(String name)
    {
        return loadIcon(getIconRessource(name));
    }

    public static ImageIcon loadImageIcon(String name)
    {
        return loadImageIcon(getIconRessource(name));
    }

    public static BufferedImage loadImage(String name)
    {
        try
        {
            // ImageIO.read throws IllegalArgumentException for a null URL, so a missing resource
            // ends in the catch block. There, loadImageIcon yields the placeholder image instead.
            return ImageIO.read(getIconRessource(name));
        }
        catch (IOException | IllegalArgumentException exc)
        {
            ImageIcon imageIcon = loadImageIcon(name);
            // TYPE_INT_RGB has no alpha channel, and a new buffer starts as zeros. Transparent
            // pixels in the icon therefore come out black.
            BufferedImage bufferedImg = new BufferedImage(imageIcon.getIconWidth(), imageIcon.getIconHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics g = bufferedImg.createGraphics();
            imageIcon.paintIcon(null, g, 0, 0);
            g.dispose();
            return bufferedImg;
        }
    }

    private static URL getIconRessource(String iconName)
    {
        // A name such as "save" resolves to "/icons/save.png". The leading slash makes the lookup
        // start at the classpath root, not at this class's package.
        return IconUtils.class.getResource(ICON_PATH + iconName + ICON_EXTENSION);
    }

    private static Icon loadIcon(URL resource)
    {
        return resource != null ? new ImageIcon(resource) : new MissingIcon(16, 16);
    }

    private static ImageIcon loadImageIcon(URL resource)
    {
        return resource != null ? new ImageIcon(resource) : new ImageIcon(new MissingIcon(16, 16).toImage());
    }

    public static boolean isIconAvailable(String name)
    {
        return getIconRessource(name) != null;
    }

    public static Image loadIcon(String applicationName, String templatePath)
    {
        // The identifier keeps only the uppercase letters, then lowercases them. "DataViewerGUI"
        // becomes "dvgui", and "LogFileAnalysisService" becomes "lfas".
        String applicationIdentifier = "";
        char[] chars = applicationName.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            if (Character.isUpperCase(chars[i]))
            {
                applicationIdentifier += chars[i];
            }
        }
        applicationIdentifier = applicationIdentifier.toLowerCase();
        BufferedImage template = loadImage(templatePath);
        // A template 64 pixels wide doubles the 16pt and 9pt fonts, and one 128 wide quadruples
        // them. Any other width keeps factor 1.
        int factor = 1;
        if (template.getWidth() == 64)
        {
            factor = 2;
        }
        else if (template.getWidth() == 128)
        {
            factor = 4;
        }
        Font bigFont = new Font("Arial", Font.BOLD, 16 * factor);
        Font smallFont = new Font("Arial", Font.BOLD, 9 * factor);
        if (applicationIdentifier.endsWith("gui"))
        {
            // For "dvgui", "dv" is drawn in the big font and "gui" in the small one.
            template = ImageUtils.drawIconText(template, applicationIdentifier.substring(0, applicationIdentifier.length() - 3), "gui", bigFont, smallFont, Color.black, factor);
        }
        else
        {
            // Identifiers longer than three letters keep their first and last two letters, so
            // "lfas" becomes "las". Shorter ones, such as "sat", stay whole.
            applicationIdentifier = applicationIdentifier.length() > 3 ?
                    applicationIdentifier.substring(0, 1) + applicationIdentifier.substring(applicationIdentifier.length() - 2, applicationIdentifier.length()) :
                    applicationIdentifier.substring(0, applicationIdentifier.length());
            template = ImageUtils.drawCenteredText(template, applicationIdentifier, bigFont, Color.black);
        }
        return template;
    }

    public static List<? extends Image> loadApplicationIcons(String applicationName)
    {
        List<Image> iconSizes = new ArrayList<>();
        // The three templates are loaded in the order 32, 64, 128. Each result goes through the
        // width-based factor in loadIcon.
        iconSizes.add(loadIcon(applicationName, "icon_template_32"));
        iconSizes.add(loadIcon(applicationName, "icon_template_64"));
        iconSizes.add(loadIcon(applicationName, "icon_template_128"));
        return iconSizes;
    }
}
