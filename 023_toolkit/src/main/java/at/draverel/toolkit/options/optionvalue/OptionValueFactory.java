package at.draverel.toolkit.options.optionvalue;

import at.draverel.toolkit.options.OptionException;

/**
 * This interface defines and creates an option value backup factory for option values. Options might be either applicable for editor page usage or a global option (for all
 * editors). Option values may therefore stand for either element attributes, object fields or editor text.
 *
 * @param <T>
 *            the type for the retrieved option
 */
public interface OptionValueFactory<T> {

    /**
     * Retrieves an {@link OptionValue}, depending on the given parameters.
     *
     * @param valueType
     *            the type of the value to be retrieved
     * @param params
     *            additional values required for successful retrieval
     * @return the requested {@link OptionValue}.
     * @throws OptionException
     *             if something goes wrong while option retrieval
     */
    OptionValue<T> getOptionValue(OptionValueType valueType, Object... params) throws OptionException;

    /**
     * This enumeration defines the different types of option value to be retrievable from the factory.
     */
    public enum OptionValueType {
        /** Specifies an element attribute */
        ELEMENT_ATTRIBUTE,
        /** Specifies an object field */
        FIELD,
        /** Specifies the text of an element */
        TEXT;
    }

}
