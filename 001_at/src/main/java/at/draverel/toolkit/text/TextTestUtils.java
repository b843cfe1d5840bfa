/*
 * Builds an option map for tests from alternating Attribute and string arguments, creating each
 * option from its attribute and setting its value from the string.
 */
package at.draverel.toolkit.text;

import at.draverel.toolkit.definition.Attribute;
import at.draverel.toolkit.options.Option;

import java.util.HashMap;
import java.util.Map;

public class TextTestUtils {

    public static Map<String, Option<?>> createOptions(Object... optionParameters) {
        // Every attribute needs a following value, so null, empty or odd-length input is rejected;
        // three arguments throw.
        if (optionParameters == null || optionParameters.length == 0 || optionParameters.length % 2 != 0) {
            throw new IllegalArgumentException("Unable to create option map.");
        }
        Map<String, Option<?>> options = new HashMap<String, Option<?>>();
        boolean valueNext = false;
        Attribute key = null;
        for (Object obj : optionParameters) {
            if (valueNext) {
                try {
                    // A pair that fails to create or parse is printed and skipped, so the map can
                    // hold fewer entries than pairs; a repeated key's later value overwrites the
                    // earlier one.
                    Option<?> option = key.createOption();
                    option.setValueFromString((String) obj);
                    options.put(key.getKey(), option);
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
                valueNext = false;
            } else {
                key = (Attribute) obj;
                valueNext = true;
            }
        }
        return options;
    }

    private TextTestUtils() {
        // Hide
    }
}
