/*
 * Lists the eight radio output power levels, each with milliwatts, dBm and the byte used to select
 * it. It offers text for showing the choices and a filter for levels up to a given strength.
 */
package at.draverel.esl.core;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;

import java.util.Collection;

public enum OutputPower {


    /**
     * Constant order is not sorted by power: the setting bytes 0 to 7 follow the declaration
     * order, while milliwatts run A 15, E 13, F 10, B 7, C 5, G 3, H 2, D 1.
     */
    A(15, 1, 0), B(7, -4, 1), C(5, -6, 2), D(1, -12, 3), E(13, 0, 4), F(10, -2, 5), G(3, -8, 6), H(2, -10, 7);

    public static final OutputPower DEFAULT_POWER = C;
    public static final OutputPower DEFAULT_MAX_POWER = A;


    private final int milliWatts;


    private final int dbm;


    private final int outputPowerSettingByte;


    OutputPower(int milliWatts, int dbm, int outputPowerSettingByte) {
        this.milliWatts = milliWatts;
        this.dbm = dbm;
        this.outputPowerSettingByte = outputPowerSettingByte;
    }


    public int getMilliWatts() {
        return milliWatts;
    }


    public int getDbm() {
        return dbm;
    }


    public int getOutputPowerSettingByte() {
        return outputPowerSettingByte;
    }


    public String getDescription() {
        return String.format("%d mW", getMilliWatts());
    }


    public String getValue() {
        // Only the milliwatt number, for example "15" for A, while getDescription adds the unit.
        return String.format("%d", getMilliWatts());
    }


    /**
     * Joins the levels in declaration order, giving "A (15 mW), B (7 mW), ..., H (2 mW)".
     */
    public static String getPossibleOutputPowerSettings() {
        OutputPower[] settings = OutputPower.values();

        StringBuilder sb = new StringBuilder();

        for (int index = 0; index < settings.length; index++) {
            sb.append(String.format("%s (%s)", settings[index].name(), settings[index].getDescription()));

            if (index != settings.length - 1) {
                sb.append(", ");
            }
        }

        return sb.toString();
    }


    /**
     * Keeps every level whose dBm is not above the given one, in declaration order and including
     * the level itself. For example, C at -6 dBm gives C, D, G and H. Guava returns a filtered
     * view over a new list.
     */
    public static Collection<OutputPower> getPossibleSettingsFor(final OutputPower outputPowerSetting) {
        return Collections2.filter(Lists.newArrayList(OutputPower.values()), new Predicate<OutputPower>() {
            @Override
            public boolean apply(OutputPower setting) {
                return setting.getDbm() <= outputPowerSetting.getDbm();
            }
        });
    }
}
