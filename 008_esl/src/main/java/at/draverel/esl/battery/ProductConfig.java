/*
 * Lists every supported product as a battery type, cell count, voltage limits and a
 * low-temperature flag. A packed battery-info value or a legacy label's display is resolved to one
 * entry through a search over all constants. An entry's limits then classify a sample's high-load
 * voltage as BAD, LOW or GOOD, while entries marked invalid yield UNKNOWN.
 */
package at.draverel.esl.battery;

import at.draverel.esl.core.PowerStatus;
import at.draverel.esl.core.labeltype.Display;
import at.draverel.esl.core.labeltype.LabelType;

public enum ProductConfig {

    /**
     * find returns the first entry in declaration order that matches type, cell count and
     * temperature flag; each such combination appears only once here, and a duplicate would be
     * shadowed by the earlier entry.
     */
    DEFAULT_NO_CELL(BatteryType.DEFAULT, BatteryCellConfig.NO_CELL, new BatteryLimits(2.2, 2.3), false),
    DEFAULT_SINGLE(BatteryType.DEFAULT, BatteryCellConfig.SINGLE_CELL, new BatteryLimits(2.2, 2.3), false),
    DEFAULT_DOUBLE(BatteryType.DEFAULT, BatteryCellConfig.DOUBLE_CELL, new BatteryLimits(2.2, 2.3), false),
    DEFAULT_TRIPLE(BatteryType.DEFAULT, BatteryCellConfig.TRIPLE_CELL, new BatteryLimits(2.2, 2.3), false),
    DEFAULT_QUADRUPLE(BatteryType.DEFAULT, BatteryCellConfig.QUADRUPLE_CELL, new BatteryLimits(2.3, 2.4), false),
    DEFAULT_QUINTUPLE(BatteryType.DEFAULT, BatteryCellConfig.QUINTUPLE_CELL, new BatteryLimits(2.2, 2.3), false),
    DEFAULT_SEXTUPLE(BatteryType.DEFAULT, BatteryCellConfig.SEXTUPLE_CELL, new BatteryLimits(2.3, 2.4), false),
    DEFAULT_OCTUPLE(BatteryType.DEFAULT, BatteryCellConfig.OCTUPLE_CELL, new BatteryLimits(2.3, 2.4), false),

    FREEZER_DOUBLE(BatteryType.FREEZER, BatteryCellConfig.DOUBLE_CELL, new BatteryLimits(2.2, 2.3), false),
    /**
     * The low-temperature variant of the entry above, found when a lookup asks for lowTemperature
     * true, with limits 0.2 lower.
     */
    FREEZER_DOUBLE_LOW(BatteryType.FREEZER, BatteryCellConfig.DOUBLE_CELL, new BatteryLimits(2.0, 2.1), true),

    /**
     * Both pouch entries are keyed on SINGLE_CELL, so a battery-info value with a cell count of 2
     * and pouch type resolves to UNKNOWN.
     */
    POUCH_DOUBLE(BatteryType.POUCH_CELL, BatteryCellConfig.SINGLE_CELL, new BatteryLimits(2.2, 2.3), false),
    POUCH_DOUBLE_LOW(BatteryType.POUCH_CELL, BatteryCellConfig.SINGLE_CELL, new BatteryLimits(2.0, 2.1), true),

    /**
     * NO_LIMIT holds Double.MIN_VALUE, the smallest positive double, so any positive high-load
     * voltage is classified GOOD and only 0 or less is BAD.
     */
    POWERRAIL(BatteryType.POWER_RAIL, BatteryCellConfig.NO_CELL, BatteryLimits.NO_LIMIT, false),
    POWERRAIL_FREEZER(BatteryType.POWER_RAIL, BatteryCellConfig.NO_CELL, BatteryLimits.NO_LIMIT, true),

    /**
     * The only entry built with valid false, which makes calculatePowerStatus answer UNKNOWN for
     * it.
     */
    UNKNOWN(BatteryType.UNKNOWN, BatteryCellConfig.NO_CELL, BatteryLimits.NO_LIMIT, false, false);

    private final BatteryType batteryType;
    private final BatteryCellConfig batteryCellConfig;
    private final BatteryLimits batteryLimits;

    private final boolean lowTemperature;
    private final boolean valid;

    ProductConfig(BatteryType batteryType, BatteryCellConfig batteryCellConfig, BatteryLimits batteryLimits, boolean lowTemperature) {
        // Every entry created through this shorter constructor is marked valid.
        this(batteryType, batteryCellConfig, batteryLimits, lowTemperature, true);
    }

    ProductConfig(BatteryType batteryType, BatteryCellConfig batteryCellConfig, BatteryLimits batteryLimits, boolean lowTemperature, boolean valid) {
        this.batteryType = batteryType;
        this.batteryCellConfig = batteryCellConfig;
        this.batteryLimits = batteryLimits;
        this.lowTemperature = lowTemperature;
        this.valid = valid;
    }

    public BatteryType getBatteryType() {
        return batteryType;
    }

    public BatteryCellConfig getBatteryCellConfig() {
        return batteryCellConfig;
    }

    public BatteryLimits getBatteryLimits() {
        return batteryLimits;
    }

    public boolean isLowTemperature() {
        return lowTemperature;
    }

    /**
     * The limits of this product at the given temperature: those of the entry with the same type
     * and cell count for that temperature, or this entry's own limits if there is none.
     */
    public BatteryLimits getBatteryLimits(boolean lowTemperature) {
        // FREEZER_DOUBLE asked with true gets FREEZER_DOUBLE_LOW's 2.0/2.1, while DEFAULT_DOUBLE
        // asked with true finds no entry and keeps its own 2.2/2.3.
        ProductConfig config = find(batteryType, batteryCellConfig, lowTemperature);
        return config != null ? config.getBatteryLimits() : batteryLimits;
    }

    /**
     * Whether an entry with the same type and cell count has limits for low temperatures.
     */
    public boolean hasLowTemperatureLimits() {
        // True for the freezer, pouch and power-rail entries; false for every default entry and
        // for UNKNOWN.
        return find(batteryType, batteryCellConfig, true) != null;
    }

    public static ProductConfig valueOf(int batteryInfo, boolean lowTemperature) {
        // The low nibble holds the cell count and the next nibble the type identifier; 0x12 gives
        // 2 cells of type 1, so FREEZER_DOUBLE, or FREEZER_DOUBLE_LOW when lowTemperature is true.
        final int numberOfCells = (batteryInfo & 0xF);
        final int batteryIdentifier = (batteryInfo >> 4 & 0xF);
        final BatteryType batteryType = BatteryType.valueOf(batteryIdentifier);
        final BatteryCellConfig batteryCells = BatteryCellConfig.valueOf(numberOfCells);
        ProductConfig config = find(batteryType, batteryCells, lowTemperature);
        // Combinations with no entry fall back to UNKNOWN, for example any default type with
        // lowTemperature true, or 0x31, a power rail with one cell.
        return config != null ? config : UNKNOWN;
    }

    private static ProductConfig find(BatteryType batteryType, BatteryCellConfig batteryCells, boolean lowTemperature) {
        for (ProductConfig config : values()) {
            if (config.getBatteryType() == batteryType && config.getBatteryCellConfig() == batteryCells && config.isLowTemperature() == lowTemperature) {
                return config;
            }
        }
        return null;
    }

    public static ProductConfig fromLegacyLabel(LabelType labelType, boolean lowTemperature) {
        if (!lowTemperature) {
            Display display = labelType.getDisplay();
            // Known display families map directly: the 1220 family to six cells, the 740 family
            // and BW_1020_TCON to four, and the 160 family to one.
            if (display == Display.BW_1220 || display == Display.BWR_1220 || display == Display.BWY_1220) {
                return DEFAULT_SEXTUPLE;
            } else if (display == Display.BW_740 || display == Display.BWR_740 || display == Display.BWY_740 || display == Display.BW_1020_TCON) {
                return DEFAULT_QUADRUPLE;
            } else if (display == Display.BW_160 || display == Display.BWR_160 || display == Display.BWY_160) {
                return DEFAULT_SINGLE;
            }
            // Other displays are compared with BW_160's size: no larger in both height and width
            // gives one cell, larger in either gives two; the two conditions are complementary, so
            // one of them always returns.
            if (display.getDisplaySize().getDisplayHeight() <= Display.BW_160.getDisplaySize().getDisplayHeight() && display.getDisplaySize().getDisplayWidth() <= Display.BW_160.getDisplaySize().getDisplayWidth()) {
                return DEFAULT_SINGLE;
            } else if (display.getDisplaySize().getDisplayHeight() > Display.BW_160.getDisplaySize().getDisplayHeight() || display.getDisplaySize().getDisplayWidth() > Display.BW_160.getDisplaySize().getDisplayWidth()) {
                return DEFAULT_DOUBLE;
            }
        }
        // Reached only when lowTemperature is true, because legacy labels have no low-temperature
        // mapping.
        return UNKNOWN;
    }

    public boolean isValid() {
        return this.valid;
    }

    public PowerStatus calculatePowerStatus(BatterySample batterySample) {
        if (this.isValid()) {
            double highLoadVoltage = batterySample.getHighLoadVoltage();
            // Both thresholds are inclusive; with limits 2.2/2.3, 2.2 is BAD, 2.25 and 2.3 are
            // LOW, and 2.31 is GOOD.
            if (highLoadVoltage <= getBatteryLimits().getBadLimit()) {
                return PowerStatus.BAD;
            } else if (highLoadVoltage <= getBatteryLimits().getLowLimit()) {
                return PowerStatus.LOW;
            } else {
                return PowerStatus.GOOD;
            }
        } else {
            return PowerStatus.UNKNOWN;
        }
    }
}
