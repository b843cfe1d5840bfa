/*
 * Describes an option for display: its textual value, type name, choices and tooltip, and, for
 * enum options, the enum constant.
 */
package at.draverel.toolkit.gui;

import at.draverel.toolkit.options.OptionException;

import java.util.List;

public interface DisplayableOption
{
    String getValue();

    String getOptionType();

    List<String> getChoices();

    String getToolTip();

    boolean isEnum();

    Enum<?> getEnum() throws OptionException;
}
