package at.draverel.toolkit.options;

import java.awt.Color;
import java.awt.Font;
import java.util.List;

/**
 * This interface only allows to read the contents of an option container.
 * If a container should expose its values but not change them, this class may
 * be used.
 *
 */
public interface ReadOnlyOptionContainer {

    /**
     * Check if given options match to local options.
     *
     * @param container option container to compare against
     * @return true if matches, false otherwise
     * @throws OptionException on errors
     */
    public boolean matchingOptions(OptionContainer container) throws OptionException;

    /**
     * Check if given options match to local options.
     *
     * @param options to check against
     * @return true if matches, false otherwise
     * @throws OptionException on errors
     */
    public boolean matchingOptions(List<Option<?>> options) throws OptionException;

    /**
     * Check if option exists
     *
     * @param key identifier of option
     * @return true if option does exist
     */
    public boolean hasOption(String key);

    /**
     * Returns the option value as a double
     *
     * @param key identifier of option
     * @return option value as Double
     * @throws OptionException on errors, for example invalid key or invalid
     * type
     */
    public double getDoubleOptionValue(String key) throws OptionException;

    /**
     * Returns the option value as a boolean
     *
     * @param key identifier of option
     * @return optionn value as Boolean
     * @throws OptionException on errors, for example invalid key or invalid
     * type
     */
    public boolean getBooleanOptionValue(String key) throws OptionException;

    /**
     * Returns the option value as a string
     *
     * @param key identifier of option
     * @return option value as String
     * @throws OptionException on errors, for example invalid key or invalid
     * type
     */
    public String getStringOptionValue(String key) throws OptionException;

    /**
     * Returns the option value as an int
     *
     * @param key identifier of option
     * @return option value as int
     * @throws OptionException on errors, for example invalid key or invalid
     * type
     */
    public int getIntegerOptionValue(String key) throws OptionException;

    /**
     * Returns the option value as an Integer-Array
     *
     * @param key identifier of option
     * @return option value as Integer-Array
     * @throws OptionException on errors, for example invalid key or invalid
     * type
     */
    public Object[] getIntegerArrayOptionValue(String key) throws OptionException;

    /**
     * Returns the option value as an enum
     *
     * @param key identifier of option
     * @return option value as Enum
     * @throws OptionException on errors, for example invalid key or invalid
     * type
     */
    public Enum<?> getEnumOptionValue(String key) throws OptionException;

    /**
     * Returns the option value as a Font
     *
     * @param key identifier of option
     * @return option value as Font
     * @throws OptionException on errors, for example invalid key or invalid
     * type
     */
    public Font getFontOptionValue(String key) throws OptionException;

    /**
     * Returns the option value as a Color
     *
     * @param key identifier of option
     * @return option value as Color
     * @throws OptionException on errors, for example invalid key or invalid
     * type
     */
    public Color getColorOptionValue(String key) throws OptionException;

    /**
     * Returns the option value as a Double-Array
     *
     * @param key identifier of option
     * @return option value as Double-Array
     * @throws OptionException on errors, for example invalid key or invalid
     * type
     */
    public Object[] getDoubleArrayOptionValue(String key) throws OptionException;

}
