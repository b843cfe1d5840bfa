/*
 * Option container that also returns font style, font weight and text decoration values by key,
 * each of which may throw OptionException.
 */
package at.draverel.toolkit.text;

import at.draverel.toolkit.options.OptionContainer;
import at.draverel.toolkit.options.OptionException;

public interface TextOptionContainer extends OptionContainer {

    TextElement.FontStyle getFontStyleOptionValue(String key) throws OptionException;

    TextElement.FontWeight getFontWeightOptionValue(String key) throws OptionException;

    TextElement.TextDecoration getTextDecorationOptionValue(String key) throws OptionException;

}
