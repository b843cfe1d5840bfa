/*
 * Writable option container extending the read-only one. It offers typed setters by key for int,
 * double, String, boolean, enum, Font, Color and Integer array values. It can also replace a whole
 * option object, inherit options from another container or a list, and look up options by key.
 */
package at.draverel.toolkit.options;

import java.awt.Color;
import java.awt.Font;
import java.util.List;

public interface OptionContainer extends ReadOnlyOptionContainer
{
    void setOption(String key, int value) throws OptionException;

    void setOption(String key, double value) throws OptionException;

    void setOption(String key, String value) throws OptionException;

    void setOption(String key, boolean value) throws OptionException;

    void setOption(String key, Enum<?> value) throws OptionException;

    void setOption(String key, Font value) throws OptionException;

    void setOption(String key, Color value) throws OptionException;

    /**
     * Integer arrays are the only array type with a setter here.
     */
    void setOption(String key, Integer[] value) throws OptionException;

    void replaceOption(Option<?> option) throws OptionException;

    void inherit(OptionContainer container) throws OptionException;

    void inherit(List<Option<?>> options) throws OptionException;

    Option<?> getOption(String key) throws OptionException;

    List<Option<?>> getOptions();

}
