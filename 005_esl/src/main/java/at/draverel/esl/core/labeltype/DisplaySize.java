/*
 * Holds pixel width, pixel height and dpi for each display size used by Display constants; values
 * are fixed at construction and only read through the getters.
 */
package at.draverel.esl.core.labeltype;

public enum DisplaySize {
    DISPLAY_160(152, 152, 140),
    DISPLAY_160_E5(168, 168, 140),
    DISPLAY_200(200, 96, 111),
    DISPLAY_220(212, 104, 111),
    DISPLAY_220_HR(250, 122, 145),
    DISPLAY_240(296, 168, 111),
    DISPLAY_260(296, 152, 125),
    DISPLAY_260_PORTRAIT(152, 296, 125),
    DISPLAY_270(264, 176, 117),
    DISPLAY_290_LR(296, 128, 112),
    DISPLAY_290_HR(384, 168, 145),
    DISPLAY_300(400, 168, 144),
    DISPLAY_350(384, 184, 123),
    DISPLAY_370(416, 240, 130),
    DISPLAY_420(400, 300, 120),
    DISPLAY_440(512, 368, 144),
    /**
     * Same 400 x 300 pixels as DISPLAY_420 but 113 dpi instead of 120, so pixel size alone does
     * not pick the constant.
     */
    DISPLAY_441(400, 300, 113),
    DISPLAY_450(480, 176, 117),
    DISPLAY_590(720, 256, 134),
    DISPLAY_600(600, 448, 133),
    DISPLAY_740(480, 800, 126),
    /**
     * Swaps DISPLAY_740's 480 x 800 to 800 x 480.
     */
    DISPLAY_740_LANDSCAPE(800, 480, 126),
    DISPLAY_820(1024, 576, 144),
    DISPLAY_970(672, 960, 121),
    DISPLAY_1020(1024, 1280, 160),
    DISPLAY_1220(768, 960, 103),

    LCD_162(160, 128, 127),
    LCD_227(256, 128, 127),
    LCD_600(256, 128, 127),

    /**
     * One pixel high with dpi 0, so callers cannot assume a positive dpi.
     */
    SEGMENT_128(128, 1, 0),
    SEGMENT_256(256, 1, 0),

    DISPLAY_RAIL_DEMO_132_SMALL(132, 132, 100),
    DISPLAY_RAIL_DEMO_132_MEDIUM(264, 132, 100),
    DISPLAY_RAIL_DEMO_132_LARGE(396, 132, 100),

    /**
     * All three values are 0.
     */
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
        return this.displayWidth;
    }

    public int getDisplayHeight() {
        return this.displayHeight;
    }

    public int getDisplayDpi() {
        return this.displayDpi;
    }

}
