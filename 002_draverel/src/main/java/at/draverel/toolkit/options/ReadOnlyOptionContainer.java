package at.draverel.toolkit.options;

import java.awt.Font;
import java.awt.Paint;
import java.util.List;

public interface ReadOnlyOptionContainer {

    /**
     * Compares the options of the given container with the options currently saved in this option container
     *
     * @return true when the given option container matches the internal option container
     */
    boolean matchingOptions(OptionContainer container) throws OptionException;

    /**
     * Compares the given list of options with the internal options currently saved
     * in this option container
     *
     * @return true when the given options match the internal option container
     */
    boolean matchingOptions(List<Option<?>> incomingOptions) throws OptionException;

    /**
     * Query option availability
     *
     * @return true if an option exists with the given key, false otherwise
     */
    boolean hasOption(String key);

    double getDoubleOptionValue(String key) throws OptionException;

    boolean getBooleanOptionValue(String key) throws OptionException;

    String getStringOptionValue(String key) throws OptionException;

    int getIntegerOptionValue(String key) throws OptionException;

    Object[] getIntegerArrayOptionValue(String key) throws OptionException;

    Object[] getStringArrayOptionValue(String key) throws OptionException;

    Enum<?> getEnumOptionValue(String key) throws OptionException;

    Font getFontOptionValue(String key) throws OptionException;

    Paint getColorOptionValue(String key) throws OptionException;

    Object[] getDoubleArrayOptionValue(String key) throws OptionException;
}
