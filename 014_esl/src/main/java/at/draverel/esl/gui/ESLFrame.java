/*
 * Loads the application's window icons once, as static fields, and gives each frame built through
 * this class a multi-size icon list. Three colour sets are loaded at 16, 32, 64 and 128 pixels and
 * packed into one list each. The no-argument constructor uses the white-on-green list, while the
 * other constructor accepts any list, such as the black or white variant.
 */
package at.draverel.esl.gui;

import at.draverel.toolkit.gui.IconUtils;

import com.google.common.collect.Lists;

import java.awt.Image;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

public class ESLFrame extends JFrame {

    /**
     * A single icon loaded on its own, apart from the sized sets; it is not part of any of the
     * three icon lists.
     */
    public static final ImageIcon ESL_ICON = IconUtils.loadImageIcon("welrilix-small");

    public static final ImageIcon ESL_ICON_16 = IconUtils.loadImageIcon("white_on_green/welrilix_16");
    public static final ImageIcon ESL_ICON_32 = IconUtils.loadImageIcon("white_on_green/welrilix_32");
    public static final ImageIcon ESL_ICON_64 = IconUtils.loadImageIcon("white_on_green/welrilix_64");
    public static final ImageIcon ESL_ICON_128 = IconUtils.loadImageIcon("white_on_green/welrilix_128");

    public static final ImageIcon ESL_ICON_BLACK_16 = IconUtils.loadImageIcon("green_on_black/welrilix_16");
    public static final ImageIcon ESL_ICON_BLACK_32 = IconUtils.loadImageIcon("green_on_black/welrilix_32");
    public static final ImageIcon ESL_ICON_BLACK_64 = IconUtils.loadImageIcon("green_on_black/welrilix_64");
    public static final ImageIcon ESL_ICON_BLACK_128 = IconUtils.loadImageIcon("green_on_black/welrilix_128");

    public static final ImageIcon ESL_ICON_WHITE_16 = IconUtils.loadImageIcon("green_on_white/welrilix_16");
    public static final ImageIcon ESL_ICON_WHITE_32 = IconUtils.loadImageIcon("green_on_white/welrilix_32");
    public static final ImageIcon ESL_ICON_WHITE_64 = IconUtils.loadImageIcon("green_on_white/welrilix_64");
    public static final ImageIcon ESL_ICON_WHITE_128 = IconUtils.loadImageIcon("green_on_white/welrilix_128");

    /**
     * Holds the four sizes in ascending order so the window system can choose the best fit for
     * each place it shows an icon. These lists rely on the sized icon fields above already being
     * loaded, which their declaration order ensures.
     */
    public static final List<Image> ESL_ICONS = Lists.newArrayList(ESL_ICON_16.getImage(), ESL_ICON_32.getImage(), ESL_ICON_64.getImage(), ESL_ICON_128.getImage());
    public static final List<Image> ESL_ICONS_BLACK = Lists.newArrayList(ESL_ICON_BLACK_16.getImage(), ESL_ICON_BLACK_32.getImage(), ESL_ICON_BLACK_64.getImage(), ESL_ICON_BLACK_128.getImage());
    public static final List<Image> ESL_ICONS_WHITE = Lists.newArrayList(ESL_ICON_WHITE_16.getImage(), ESL_ICON_WHITE_32.getImage(), ESL_ICON_WHITE_64.getImage(), ESL_ICON_WHITE_128.getImage());

    public ESLFrame() {
        this(ESL_ICONS);
    }

    /**
     * Sets the window icons before the caller adds content or shows the frame.
     */
    public ESLFrame(List<? extends Image> icons) {
        super();
        setIconImages(icons);
    }

}
