/*
 * Lists every supported electronic shelf label variant as an enum constant and bundles, for each,
 * a display description, a label generation, an image rotation and the two pages used for
 * registration and reset. Most constants pass all values to the five-argument constructor, which
 * fills in the default pages before delegating to the full constructor. That constructor checks
 * the rotation, while alias constants copy every value from a constant declared earlier through
 * the copying constructor. The getters mostly forward to the Display and LabelGeneration objects,
 * so a constant's size, colors, technology, RF and power data come from those objects. Callers
 * convert stored names back with fromString, which falls back to UNKNOWN instead of throwing.
 */
package at.draverel.esl.core.labeltype;

import at.draverel.esl.core.Page;
import at.draverel.toolkit.image.ColorMapping;
import at.draverel.toolkit.image.RawImageType;

import java.util.Set;

/**
 * A LabelType specifies all attributes which can vary with different types of ESL tags.
 *
 * <b>Naming conventions:</b>
 * <ul>
 * <li><code>G[number]</code> specifies the generation of the tag series.
 * <li><code>XXXX</code> specifies the diagonal display size in 1/100 inch.
 * <li><code>BW[R|Y]</code> specifies whether the tag supports black and white only or also red or yellow.
 * <li><code>XXX</code> at the end specifies the image rotation in degrees.
 * </ul>
 */
public enum LabelType {

  /**
   * Each display size and color set gets four constants that differ only in rotation (0, 90, 180,
   * 270) and share one name string, so the name alone does not identify a constant; they omit
   * pages and therefore get Page.REGISTRATION and Page.RESET.
   */
  G1_0160_BW_000(false, "1.6 BW", LabelGeneration.G1, Display.BW_160, 0),
  G1_0160_BW_090(false, "1.6 BW", LabelGeneration.G1, Display.BW_160, 90),
  G1_0160_BW_180(false, "1.6 BW", LabelGeneration.G1, Display.BW_160, 180),
  G1_0160_BW_270(false, "1.6 BW", LabelGeneration.G1, Display.BW_160, 270),

  G1_0220_BW_000(false, "2.2 BW", LabelGeneration.G1, Display.BW_220, 0),
  G1_0220_BW_090(false, "2.2 BW", LabelGeneration.G1, Display.BW_220, 90),
  G1_0220_BW_180(false, "2.2 BW", LabelGeneration.G1, Display.BW_220, 180),
  G1_0220_BW_270(false, "2.2 BW", LabelGeneration.G1, Display.BW_220, 270),

  G1_0260_BW_000(false, "2.6 BW", LabelGeneration.G1, Display.BW_260, 0),
  G1_0260_BW_090(false, "2.6 BW", LabelGeneration.G1, Display.BW_260, 90),
  G1_0260_BW_180(false, "2.6 BW", LabelGeneration.G1, Display.BW_260, 180),
  G1_0260_BW_270(false, "2.6 BW", LabelGeneration.G1, Display.BW_260, 270),

  G1_0270_BW_000(false, "2.7 BW", LabelGeneration.G1, Display.BW_270, 0),
  G1_0270_BW_090(false, "2.7 BW", LabelGeneration.G1, Display.BW_270, 90),
  G1_0270_BW_180(false, "2.7 BW", LabelGeneration.G1, Display.BW_270, 180),
  G1_0270_BW_270(false, "2.7 BW", LabelGeneration.G1, Display.BW_270, 270),

  G1_0420_BW_000(false, "4.2 BW", LabelGeneration.G1, Display.BW_420, 0),
  G1_0420_BW_090(false, "4.2 BW", LabelGeneration.G1, Display.BW_420, 90),
  G1_0420_BW_180(false, "4.2 BW", LabelGeneration.G1, Display.BW_420, 180),
  G1_0420_BW_270(false, "4.2 BW", LabelGeneration.G1, Display.BW_420, 270),

  G1_0450_BW_000(false, "4.5 BW", LabelGeneration.G1, Display.BW_450, 0),
  G1_0450_BW_090(false, "4.5 BW", LabelGeneration.G1, Display.BW_450, 90),
  G1_0450_BW_180(false, "4.5 BW", LabelGeneration.G1, Display.BW_450, 180),
  G1_0450_BW_270(false, "4.5 BW", LabelGeneration.G1, Display.BW_450, 270),

  G1_0600_BW_000(false, "6.0 BW", LabelGeneration.G1, Display.BW_600, 0),
  G1_0600_BW_090(false, "6.0 BW", LabelGeneration.G1, Display.BW_600, 90),
  G1_0600_BW_180(false, "6.0 BW", LabelGeneration.G1, Display.BW_600, 180),
  G1_0600_BW_270(false, "6.0 BW", LabelGeneration.G1, Display.BW_600, 270),

  G1_0740_BW_000(false, "7.4 BW", LabelGeneration.G1, Display.BW_740, 0),
  G1_0740_BW_090(false, "7.4 BW", LabelGeneration.G1, Display.BW_740, 90),
  G1_0740_BW_180(false, "7.4 BW", LabelGeneration.G1, Display.BW_740, 180),
  G1_0740_BW_270(false, "7.4 BW", LabelGeneration.G1, Display.BW_740, 270),

  G1_1220_BW_000(false, "12.2 BW", LabelGeneration.G1, Display.BW_1220, 0),
  G1_1220_BW_090(false, "12.2 BW", LabelGeneration.G1, Display.BW_1220, 90),
  G1_1220_BW_180(false, "12.2 BW", LabelGeneration.G1, Display.BW_1220, 180),
  G1_1220_BW_270(false, "12.2 BW", LabelGeneration.G1, Display.BW_1220, 270),

  /**
   * The red-capable groups follow the same four-rotation pattern as the black and white ones
   * above, pairing each size with its BWR display.
   */
  G1_0160_BWR_000(false, "1.6 BWR", LabelGeneration.G1, Display.BWR_160, 0),
  G1_0160_BWR_090(false, "1.6 BWR", LabelGeneration.G1, Display.BWR_160, 90),
  G1_0160_BWR_180(false, "1.6 BWR", LabelGeneration.G1, Display.BWR_160, 180),
  G1_0160_BWR_270(false, "1.6 BWR", LabelGeneration.G1, Display.BWR_160, 270),

  G1_0220_BWR_000(false, "2.2 BWR", LabelGeneration.G1, Display.BWR_220, 0),
  G1_0220_BWR_090(false, "2.2 BWR", LabelGeneration.G1, Display.BWR_220, 90),
  G1_0220_BWR_180(false, "2.2 BWR", LabelGeneration.G1, Display.BWR_220, 180),
  G1_0220_BWR_270(false, "2.2 BWR", LabelGeneration.G1, Display.BWR_220, 270),

  G1_0260_BWR_000(false, "2.6 BWR", LabelGeneration.G1, Display.BWR_260, 0),
  G1_0260_BWR_090(false, "2.6 BWR", LabelGeneration.G1, Display.BWR_260, 90),
  G1_0260_BWR_180(false, "2.6 BWR", LabelGeneration.G1, Display.BWR_260, 180),
  G1_0260_BWR_270(false, "2.6 BWR", LabelGeneration.G1, Display.BWR_260, 270),

  G1_0270_BWR_000(false, "2.7 BWR", LabelGeneration.G1, Display.BWR_270, 0),
  G1_0270_BWR_090(false, "2.7 BWR", LabelGeneration.G1, Display.BWR_270, 90),
  G1_0270_BWR_180(false, "2.7 BWR", LabelGeneration.G1, Display.BWR_270, 180),
  G1_0270_BWR_270(false, "2.7 BWR", LabelGeneration.G1, Display.BWR_270, 270),

  G1_0370_BWR_000(false, "3.7 BWR", LabelGeneration.G1, Display.BWR_370, 0),
  G1_0370_BWR_090(false, "3.7 BWR", LabelGeneration.G1, Display.BWR_370, 90),
  G1_0370_BWR_180(false, "3.7 BWR", LabelGeneration.G1, Display.BWR_370, 180),
  G1_0370_BWR_270(false, "3.7 BWR", LabelGeneration.G1, Display.BWR_370, 270),

  G1_0420_BWR_000(false, "4.2 BWR", LabelGeneration.G1, Display.BWR_420, 0),
  G1_0420_BWR_090(false, "4.2 BWR", LabelGeneration.G1, Display.BWR_420, 90),
  G1_0420_BWR_180(false, "4.2 BWR", LabelGeneration.G1, Display.BWR_420, 180),
  G1_0420_BWR_270(false, "4.2 BWR", LabelGeneration.G1, Display.BWR_420, 270),

  G1_0450_BWR_000(false, "4.5 BWR", LabelGeneration.G1, Display.BWR_450, 0),
  G1_0450_BWR_090(false, "4.5 BWR", LabelGeneration.G1, Display.BWR_450, 90),
  G1_0450_BWR_180(false, "4.5 BWR", LabelGeneration.G1, Display.BWR_450, 180),
  G1_0450_BWR_270(false, "4.5 BWR", LabelGeneration.G1, Display.BWR_450, 270),

  G1_0590_BWR_000(false, "5.9 BWR", LabelGeneration.G1, Display.BWR_590, 0),
  G1_0590_BWR_090(false, "5.9 BWR", LabelGeneration.G1, Display.BWR_590, 90),
  G1_0590_BWR_180(false, "5.9 BWR", LabelGeneration.G1, Display.BWR_590, 180),
  G1_0590_BWR_270(false, "5.9 BWR", LabelGeneration.G1, Display.BWR_590, 270),

  G1_0600_BWR_000(false, "6.0 BWR", LabelGeneration.G1, Display.BWR_600, 0),
  G1_0600_BWR_090(false, "6.0 BWR", LabelGeneration.G1, Display.BWR_600, 90),
  G1_0600_BWR_180(false, "6.0 BWR", LabelGeneration.G1, Display.BWR_600, 180),
  G1_0600_BWR_270(false, "6.0 BWR", LabelGeneration.G1, Display.BWR_600, 270),

  G1_0740_BWR_000(false, "7.4 BWR", LabelGeneration.G1, Display.BWR_740, 0),
  G1_0740_BWR_090(false, "7.4 BWR", LabelGeneration.G1, Display.BWR_740, 90),
  G1_0740_BWR_180(false, "7.4 BWR", LabelGeneration.G1, Display.BWR_740, 180),
  G1_0740_BWR_270(false, "7.4 BWR", LabelGeneration.G1, Display.BWR_740, 270),

  G1_0970_BWR_000(false, "9.7 BWR", LabelGeneration.G1, Display.BWR_970, 0),
  G1_0970_BWR_090(false, "9.7 BWR", LabelGeneration.G1, Display.BWR_970, 90),
  G1_0970_BWR_180(false, "9.7 BWR", LabelGeneration.G1, Display.BWR_970, 180),
  G1_0970_BWR_270(false, "9.7 BWR", LabelGeneration.G1, Display.BWR_970, 270),

  G1_1220_BWR_000(false, "12.2 BWR", LabelGeneration.G1, Display.BWR_1220, 0),
  G1_1220_BWR_090(false, "12.2 BWR", LabelGeneration.G1, Display.BWR_1220, 90),
  G1_1220_BWR_180(false, "12.2 BWR", LabelGeneration.G1, Display.BWR_1220, 180),
  G1_1220_BWR_270(false, "12.2 BWR", LabelGeneration.G1, Display.BWR_1220, 270),

  /**
   * Yellow-capable groups repeat the pattern with BWY displays; note that not every size exists in
   * all three color sets, for example 3.7 and 5.9 only appear as BWR.
   */
  G1_0160_BWY_000(false, "1.6 BWY", LabelGeneration.G1, Display.BWY_160, 0),
  G1_0160_BWY_090(false, "1.6 BWY", LabelGeneration.G1, Display.BWY_160, 90),
  G1_0160_BWY_180(false, "1.6 BWY", LabelGeneration.G1, Display.BWY_160, 180),
  G1_0160_BWY_270(false, "1.6 BWY", LabelGeneration.G1, Display.BWY_160, 270),

  G1_0220_BWY_000(false, "2.2 BWY", LabelGeneration.G1, Display.BWY_220, 0),
  G1_0220_BWY_090(false, "2.2 BWY", LabelGeneration.G1, Display.BWY_220, 90),
  G1_0220_BWY_180(false, "2.2 BWY", LabelGeneration.G1, Display.BWY_220, 180),
  G1_0220_BWY_270(false, "2.2 BWY", LabelGeneration.G1, Display.BWY_220, 270),

  G1_0260_BWY_000(false, "2.6 BWY", LabelGeneration.G1, Display.BWY_260, 0),
  G1_0260_BWY_090(false, "2.6 BWY", LabelGeneration.G1, Display.BWY_260, 90),
  G1_0260_BWY_180(false, "2.6 BWY", LabelGeneration.G1, Display.BWY_260, 180),
  G1_0260_BWY_270(false, "2.6 BWY", LabelGeneration.G1, Display.BWY_260, 270),

  G1_0270_BWY_000(false, "2.7 BWY", LabelGeneration.G1, Display.BWY_270, 0),
  G1_0270_BWY_090(false, "2.7 BWY", LabelGeneration.G1, Display.BWY_270, 90),
  G1_0270_BWY_180(false, "2.7 BWY", LabelGeneration.G1, Display.BWY_270, 180),
  G1_0270_BWY_270(false, "2.7 BWY", LabelGeneration.G1, Display.BWY_270, 270),

  G1_0420_BWY_000(false, "4.2 BWY", LabelGeneration.G1, Display.BWY_420, 0),
  G1_0420_BWY_090(false, "4.2 BWY", LabelGeneration.G1, Display.BWY_420, 90),
  G1_0420_BWY_180(false, "4.2 BWY", LabelGeneration.G1, Display.BWY_420, 180),
  G1_0420_BWY_270(false, "4.2 BWY", LabelGeneration.G1, Display.BWY_420, 270),

  G1_0450_BWY_000(false, "4.5 BWY", LabelGeneration.G1, Display.BWY_450, 0),
  G1_0450_BWY_090(false, "4.5 BWY", LabelGeneration.G1, Display.BWY_450, 90),
  G1_0450_BWY_180(false, "4.5 BWY", LabelGeneration.G1, Display.BWY_450, 180),
  G1_0450_BWY_270(false, "4.5 BWY", LabelGeneration.G1, Display.BWY_450, 270),

  G1_0600_BWY_000(false, "6.0 BWY", LabelGeneration.G1, Display.BWY_600, 0),
  G1_0600_BWY_090(false, "6.0 BWY", LabelGeneration.G1, Display.BWY_600, 90),
  G1_0600_BWY_180(false, "6.0 BWY", LabelGeneration.G1, Display.BWY_600, 180),
  G1_0600_BWY_270(false, "6.0 BWY", LabelGeneration.G1, Display.BWY_600, 270),

  G1_0740_BWY_000(false, "7.4 BWY", LabelGeneration.G1, Display.BWY_740, 0),
  G1_0740_BWY_090(false, "7.4 BWY", LabelGeneration.G1, Display.BWY_740, 90),
  G1_0740_BWY_180(false, "7.4 BWY", LabelGeneration.G1, Display.BWY_740, 180),
  G1_0740_BWY_270(false, "7.4 BWY", LabelGeneration.G1, Display.BWY_740, 270),

  G1_1220_BWY_000(false, "12.2 BWY", LabelGeneration.G1, Display.BWY_1220, 0),
  G1_1220_BWY_090(false, "12.2 BWY", LabelGeneration.G1, Display.BWY_1220, 90),
  G1_1220_BWY_180(false, "12.2 BWY", LabelGeneration.G1, Display.BWY_1220, 180),
  G1_1220_BWY_270(false, "12.2 BWY", LabelGeneration.G1, Display.BWY_1220, 270),

  /**
   * Alias constants built with the copying constructor take name, generation, display, rotation
   * and pages from the referenced constant, which must be declared above because enum constants
   * are constructed in declaration order; for example BATTERY_220 copies G1_0220_BW_090 and so
   * reports rotation 90.
   */
  BATTERY_160(G1_0160_BW_270),
  BATTERY_220(G1_0220_BW_090),
  BATTERY_260(G1_0260_BW_270),
  BATTERY_270_TCON(G1_0270_BW_270),
  BATTERY_420(G1_0420_BW_000),
  BATTERY_450(G1_0450_BW_270),
  BATTERY_600(G1_0600_BW_000),
  BATTERY_1200(G1_1220_BW_270),

  BATTERY_160_RED(G1_0160_BWR_270),
  BATTERY_220_RED(G1_0220_BWR_090),
  BATTERY_260_RED(G1_0260_BWR_270),
  BATTERY_270_RED(G1_0270_BWR_270),
  BATTERY_420_RED(G1_0420_BWR_000),
  BATTERY_450_RED(G1_0450_BWR_270),
  BATTERY_600_RED(G1_0600_BWR_000),
  BATTERY_740_RED(G1_0740_BWR_180),
  BATTERY_1200_RED(G1_1220_BWR_270),

  BATTERY_160_BWY(G1_0160_BWY_270),
  BATTERY_220_BWY(G1_0220_BWY_090),
  BATTERY_260_BWY(G1_0260_BWY_270),
  BATTERY_270_BWY(G1_0270_BWY_270),
  BATTERY_420_BWY(G1_0420_BWY_000),
  BATTERY_450_BWY(G1_0450_BWY_270),
  BATTERY_600_BWY(G1_0600_BWY_000),
  BATTERY_740_BWY(G1_0740_BWY_180),
  BATTERY_1200_BWY(G1_1220_BWY_270),


  /**
   * Constants from here to STAG_256 pass their own values instead of following the naming scheme,
   * and some of them set hidden to true, which isHidden reports unchanged.
   */
  TESTBOX_270(true, "Testbox", LabelGeneration.G1, Display.BW_270_COG, 0),

  DISPLAY_RAIL_DEMO_132_SMALL(true, "Display Rail Demo 132 Small", LabelGeneration.G1, Display.DISPLAY_RAIL_DEMO_132_SMALL, 0),
  DISPLAY_RAIL_DEMO_132_MEDIUM(true, "Display Rail Demo 132 Medium", LabelGeneration.G1, Display.DISPLAY_RAIL_DEMO_132_MEDIUM, 0),
  DISPLAY_RAIL_DEMO_132_LARGE(true, "Display Rail Demo 132 Large", LabelGeneration.G1, Display.DISPLAY_RAIL_DEMO_132_LARGE, 0),

  /**
   * Passing explicit pages here overrides the defaults, which makes isNonStandardDefinition return
   * true for this constant even if its display is otherwise standard.
   */
  BATTERY_200(true, "2.0 BW", LabelGeneration.G1, Display.BW_200_COG, 0, Page.PAGE_8, Page.PAGE_9),
  BATTERY_270_FLIPPED(true, "2.7 BW", LabelGeneration.G1, Display.BW_270_COG, 180, Page.PAGE_8, Page.PAGE_9),
  BATTERY_441_FLIPPED(true, "4.4 BW", LabelGeneration.G1, Display.BW_441, 180, Page.PAGE_12, Page.PAGE_13),
  BATTERY_740_FLIPPED(true, "7.4 BW", LabelGeneration.G1, Display.BW_740, 180, Page.PAGE_12, Page.PAGE_13),
  BATTERY_1020(true, "10.2 BW", LabelGeneration.G1, Display.BW_1020_TCON, 0),
  BATTERY_1020_FLIPPED(true, "10.2 BW", LabelGeneration.G1, Display.BW_1020_TCON, 180),
  BATTERY_290_RED(true, "2.9 BWR", LabelGeneration.G1, Display.BWR_290, 270),
  BATTERY_441_SPECTRA(true, "4.4 BWR", LabelGeneration.G1, Display.BWR_441, 0, Page.PAGE_12, Page.PAGE_13),

  BATTERY_SEGMENTED(true, "S-Tag HF", LabelGeneration.G1, Display.BW_E_INK_SEGMENTED_128, 0, Page.PAGE_8, Page.PAGE_9),
  SES_GTAG_6(true, "G-Tag 6 HF", LabelGeneration.G1, Display.BW_LCD_600, 0),


  /**
   * Unlike the group above, these explicit definitions are not hidden, yet several still use
   * non-default pages.
   */
  BATTERY_200_FLIPPED(false, "2.0 BW", LabelGeneration.G1, Display.BW_200_COG, 180, Page.PAGE_8, Page.PAGE_9),
  BATTERY_270(false, "2.7 BW", LabelGeneration.G1, Display.BW_270_COG, 0, Page.PAGE_8, Page.PAGE_9),
  BATTERY_441(false, "4.4 BW", LabelGeneration.G1, Display.BW_441, 0, Page.PAGE_12, Page.PAGE_13),
  BATTERY_740(false, "7.4 BW", LabelGeneration.G1, Display.BW_740, 0, Page.PAGE_12, Page.PAGE_13),
  BATTERY_441_RED(false, "4.4 BWR", LabelGeneration.G1, Display.BWR_441, 0),

  STAG_256(false, "S-Tag HF", LabelGeneration.G1, Display.BW_LCD_SEGMENTED_256, 0),

  BATTERY_270_BILLA(true, "Shopmart Promo 2.7", LabelGeneration.G1, Display.BW_270_COG, 0, Page.PAGE_8, Page.PAGE_9),

  /**
   * Another alias, copying every value of the 2.2 inch red-capable constant with rotation 270.
   */
  BOSSARD(G1_0220_BWR_270),

  /**
   * Fallback returned by fromString for unrecognized names; isUnknown tests for this exact
   * constant and isValidForSendingImages rejects it.
   */
  UNKNOWN(true, "Unknown label type", LabelGeneration.UNKNOWN, Display.UNKNOWN, 0);



  /**
   * Checked by isSegmented, which treats the two segmented values as segmented displays; Display
   * objects supply the value for each label type.
   */
  public static enum DisplayTechnology {
    UNKNOWN, E_INK_V110, E_INK_SPECTRA, DTP_LCD, E_INK_SEGMENTED, LCD_SEGMENTED
  }

  public static enum RFTechnology {
    UNKNONW, CC251X
  }

  public static enum PowerSource {
    UNKNOWN, BATTERY, PHOTOVOLTAICS
  }

  /**
   * Looked up per label generation through getHardwareFeatures and hasHardwareFeatures rather than
   * stored per constant.
   */
  public static enum HardwareFeature {
    NFC, BUTTONS, BASIC_LED
  }

  /**
   * Copied unchanged by the long constructor except in aliases, where the copying constructor
   * forces it to false.
   */
  private final boolean hidden;
  private final String name;
  private final Display display;
  private final LabelGeneration labelGeneration;
  /**
   * Default is Page.REGISTRATION unless a constant passes its own page; together with resetPage it
   * feeds isNonStandardDefinition.
   */
  private final Page registrationPage;
  private final Page resetPage;
  /**
   * Restricted by the constructor to 0, 90, 180 or 270 and used by the flip, twist and
   * restore-rotation helpers.
   */
  private final int imageRotation;


  /**
   * Prints a fixed-width table of all constants to standard output, one row each, for inspecting
   * the definitions.
   */
  public static void main(String[] args) {
    System.out.format("  %-22s %-26s %-10s %-3s %-8s %-15s %-15s %-18s %-7s %-7s %-8s %-8s %-8s%n",
        "Enum", "Name", "Resolution", "DPI", "Rotation", "Display", "Driving", "Colors", "RF", "Power", "Register", "Reset", "Compress");
    for (LabelType labelType : values()) {
      // Rows start with "!" when isNonStandardDefinition is true, so unusual definitions stand out
      // in the printed table.
      System.out.format("%s %-22s %-26s  %4d %4d %8d %3d %-15s %-15s %-18s %-7s %-7s %-8s %-8s %b%n",
          labelType.isNonStandardDefinition() ? "!" : " ",labelType.toString(), labelType.name,
          labelType.display.getDisplaySize().getDisplayWidth(), labelType.display.getDisplaySize().getDisplayHeight(), labelType.display.getDisplaySize().getDisplayDpi(),
          labelType.imageRotation, labelType.display.getDisplayTechnology(), labelType.display.getDisplayDriving(),
          labelType.display.getDisplayColors(), labelType.labelGeneration.getRfTechnology(), labelType.labelGeneration.getPowerSource(),
          labelType.registrationPage, labelType.resetPage, labelType.display.isCompressionAllowed());
    }
  }


  /**
   * Every other constructor ends here, so the rotation check below applies to every constant.
   */
  private LabelType(boolean hidden, String name, LabelGeneration labelGeneration, Display display, int imageRotation,
                    Page registrationPage, Page resetPage) {
    // A rejected rotation throws during enum initialization, which fails loading of the whole enum
    // class, so a wrong value in any constant stops all label types from being usable.
    if (imageRotation != 0 && imageRotation != 90 && imageRotation != 180 && imageRotation != 270) {
      throw new IllegalArgumentException("Invalid rotation");
    }
    this.hidden = hidden;
    this.name = name;
    this.labelGeneration = labelGeneration;
    this.display = display;
    this.registrationPage = registrationPage;
    this.resetPage = resetPage;
    this.imageRotation = imageRotation;
  }

  /**
   * Used by most constants; supplies Page.REGISTRATION and Page.RESET so only special constants
   * need to name pages.
   */
  private LabelType(boolean hidden, String name, LabelGeneration labelGeneration, Display display, int imageRotation) {
    this(hidden, name, labelGeneration, display, imageRotation, Page.REGISTRATION, Page.RESET);
  }

  private LabelType(String name, Display display, int imageRotation) {
    this(false, name, LabelGeneration.G1, display, imageRotation);
  }

  /**
   * Keeps the source's pages as they are instead of resetting them to the defaults, so an alias of
   * a constant with custom pages keeps those pages.
   */
  private LabelType(LabelType other) {
    this(false, other.name, other.labelGeneration, other.display, other.imageRotation, other.registrationPage, other.resetPage);
  }


  /**
   * Returns true as soon as any one value differs from the common setup: driving other than TCON,
   * generation other than G1, non-default registration or reset page, or a display that forbids
   * compression; for example BATTERY_200 is flagged because of its custom pages alone.
   */
  public boolean isNonStandardDefinition() {
    return getDisplayDriving() != DisplayDriving.TCON
        || labelGeneration != LabelGeneration.G1
        || registrationPage != Page.REGISTRATION
        || resetPage != Page.RESET
        || !display.isCompressionAllowed();
  }

  public boolean isHidden() {
    return hidden;
  }

  public String getName() {
    return name;
  }

  public int getDisplayWidth() {
    return display.getDisplaySize().getDisplayWidth();
  }

  public int getDisplayHeight() {
    return display.getDisplaySize().getDisplayHeight();
  }

  public int getDisplayDpi() {
    return display.getDisplaySize().getDisplayDpi();
  }

  public DisplayTechnology getDisplayTechnology() {
    return display.getDisplayTechnology();
  }

  public DisplayDriving getDisplayDriving() {
    return display.getDisplayDriving();
  }

  public DisplayColors getDisplayColors() {
    return display.getDisplayColors();
  }

  public RawImageType getRawImageType() {
    return display.getDisplayColors().getRawImageType();
  }

  public ColorMapping[] getColorMappings() {
    return display.getDisplayColors().getColorMappings();
  }

  public RFTechnology getRfTechnology() {
    return labelGeneration.getRfTechnology();
  }

  public PowerSource getPowerSource() {
    return labelGeneration.getPowerSource();
  }

  /**
   * Fixed result of 15 - 2 = 13 for every constant, because getPageCount does not vary by label
   * type.
   */
  public int getAvailablePageCount() {
    return getPageCount() - 2;
  }

  /**
   * Constant for all label types; neither the display nor the generation influences it.
   */
  public int getPageCount() {
    return 15;
  }

  public Page getRegistrationPage() {
    return registrationPage;
  }

  public Page getResetPage() {
    return resetPage;
  }

  public int getImageRotation() {
    return imageRotation;
  }

  /**
   * Computes the rotation that undoes imageRotation, for example 90 gives 270 and 180 gives 180;
   * for rotation 0 the result is 360, not 0, so callers comparing against 0 must allow for that.
   */
  public int getRestoreImageRotation() {
    return 360 - imageRotation;
  }

  /**
   * True only for rotation 180; rotation 0, 90 and 270 all return false.
   */
  public boolean isFlipImage() {
    return imageRotation == 180;
  }

  /**
   * True only for the quarter turns 90 and 270, so at most one of isFlipImage and isTwistedImage
   * is true for any constant and both are false at rotation 0.
   */
  public boolean isTwistedImage() {
    return imageRotation == 90 || imageRotation == 270;
  }

  /**
   * Reads the technology from the display, so it stays correct for aliases without being set per
   * constant.
   */
  public boolean isSegmented() {
    return getDisplayTechnology() == DisplayTechnology.E_INK_SEGMENTED || getDisplayTechnology() == DisplayTechnology.LCD_SEGMENTED;
  }


  public boolean isUnknown() {
    return this == UNKNOWN;
  }

  /**
   * Requires a known type and a display with positive width and height; a known constant whose
   * display reports zero in either dimension is rejected as well.
   */
  public boolean isValidForSendingImages() {
    return !isUnknown() && getDisplayHeight() > 0 && getDisplayWidth() > 0;
  }

  /**
   * Delegates to the label generation, so all constants sharing a generation report the same
   * features.
   */
  public Set<HardwareFeature> getHardwareFeatures() {
    return labelGeneration.getHardwareFeatures();
  }

  public boolean hasHardwareFeatures(HardwareFeature hardwareFeature) {
    return labelGeneration.hasHardwareFeatures(hardwareFeature);
  }


  public Display getDisplay() {
    return display;
  }

  /**
   * Matches the exact constant name as produced by toString or name(), not the display name stored
   * in the name field, which is shared by several constants.
   */
  public static LabelType fromString(String name) {
    try {
      return valueOf(name);
    } catch (Exception exc) {
      return UNKNOWN;
    }
  }

  /**
   * Same value that isNonStandardDefinition and main read from the display, exposed so callers
   * need not reach into getDisplay.
   */
  public boolean isCompressionAllowed() {
    return display.isCompressionAllowed();
  }

}
