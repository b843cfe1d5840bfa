/*
 * Pixel width, height and dpi for each panel size, read through three getters. Widths used with
 * COG and TCON_1020 driving (200, 264, 1024) are multiples of 8, as those conversions work in
 * whole bytes per line.
 */
package at.draverel.esl.core.labeltype;

public enum DisplaySize {
    DISPLAY_160(152, 152, 140),
    DISPLAY_200(200, 96, 111),
    DISPLAY_220(212, 104, 111),
    DISPLAY_260(296, 152, 125),
    DISPLAY_270(264, 176, 117),
    DISPLAY_290(296, 128, 112),
    DISPLAY_370(416, 240, 130),
    DISPLAY_420(400, 300, 120),
    DISPLAY_441(400, 300, 113),
    DISPLAY_450(480, 176, 117),
    DISPLAY_590(720, 256, 134),
    DISPLAY_600(600, 448, 133),
    /**
     * Taller than wide: 480 x 800 pixels.
     */
    DISPLAY_740(480, 800, 126),
    DISPLAY_970(672, 960, 121),
    DISPLAY_1020(1024, 1280, 160),
    DISPLAY_1220(768, 960, 103),
    LCD_600(256, 128, 127),
    /**
     * Segmented sizes have height 1 and dpi 0, and UNKNOWN is all zeros, so nothing here
     * guarantees a non-zero dpi.
     */
    SEGMENT_128(128, 1, 0),
    SEGMENT_256(256, 1, 0),
    DISPLAY_RAIL_DEMO_132_SMALL(132, 132, 100),
    DISPLAY_RAIL_DEMO_132_MEDIUM(264, 132, 100),
    DISPLAY_RAIL_DEMO_132_LARGE(396, 132, 100),
    UNKNOWN(0, 0, 0);

    private final int displayWidth;
    private final int displayHeight;
    private final int displayDpi;

    DisplaySize(int displayWidth, int displayHeight, int displayDpi) {
        this.displayWidth = displayWidth;
        this.displayHeight = displayHeight;
        this.displayDpi = displayDpi;
    }

    public int getDisplayWidth() {
        return displayWidth;
    }

    public int getDisplayHeight() {
        return displayHeight;
    }

    public int getDisplayDpi() {
        return displayDpi;
    }
}
