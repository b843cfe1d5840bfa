/*
 * Applies one named text transformation to a string value, with each enum constant overriding
 * convert to wrap a single Commons Lang StringUtils or WordUtils call or a custom rule. The
 * fromString method resolves a user-supplied name to a constant, and the caller then invokes
 * convert on it. No constant holds state, so each can be reused freely. None of the overrides
 * shown actually throw ConversionException, although every convert declares it.
 */
package at.draverel.toolkit.string;

import at.draverel.toolkit.options.converter.ConversionException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.WordUtils;

/**
 * Enumeration for conversions
 */
public enum Conversion {

	/**
	 * NONE has no body, so it inherits the base convert and returns its input unchanged, null
	 * included.
	 */
	NONE,
    DEFAULT {
        @Override
        public String convert(String value) throws ConversionException {
            // Every constant except TO_BATMAN returns null unchanged for null input instead of
            // calling the library method.
            if (value != null) {
                value = value.trim();
            }
            return value;
        }
    },
    TO_UPPER_CASE {
        @Override
        public String convert(String value) throws ConversionException {
            if (value != null) {
                value = StringUtils.upperCase(value);
            }
            return value;
        }
    },
    TO_LOWER_CASE {
        @Override
        public String convert(String value) throws ConversionException {
            if (value != null) {
                value = StringUtils.lowerCase(value);
            }
            return value;
        }
    },
    STRIP_LEADING_ZEROS {
        @Override
        public String convert(String value) throws ConversionException {
            if (value != null) {
                // Only leading '0' characters go, so "00120" becomes "120" and "000" becomes an
                // empty string.
                value = StringUtils.stripStart(value, "0");
            }
            return value;
        }
    },
    REPLACE_COMMA_WITH_DOT {
        @Override
        public String convert(String value) throws ConversionException {
            if (value != null) {
                // Every comma is replaced, not just the first, so "1,234,5" becomes "1.234.5".
                value = StringUtils.replace(value, ",", ".");
            }
            return value;
        }
    },
    REPLACE_UNDERSCORE_WITH_WHITESPACE {
        @Override
        public String convert(String value) throws ConversionException {
            if (value != null) {
                value = StringUtils.replace(value, "_", " ");
            }
            return value;
        }
    },
    DELETE_WHITESPACES {
        @Override
        public String convert(String value) throws ConversionException {
            if (value != null) {
                value = StringUtils.deleteWhitespace(value);
            }
            return value;
        }
    },
    STRIP_WHITESPACES {
        @Override
        public String convert(String value) throws ConversionException {
            if (value != null) {
                value = StringUtils.strip(value);
            }
            return value;
        }
    },
    CAPITALIZE {
        @Override
        public String convert(String value) throws ConversionException {
            if (value != null) {
                // Only the first character changes, so "hello world" becomes "Hello world".
                value = StringUtils.capitalize(value);
            }
            return value;
        }
    },
    CAPITALIZE_ALL_WORDS {
        @Override
        public String convert(String value) throws ConversionException {
            if (value != null) {
                // Each whitespace-separated word gets its first letter uppercased, so "hello
                // world" becomes "Hello World".
                value = WordUtils.capitalize(value);
            }
            return value;
        }
    },
    INITIALS {
        @Override
        public String convert(String value) throws ConversionException {
        	if(value != null){
        		// Takes the first letter of each word, so "Ben John Lee" becomes "BJL".
        		value = WordUtils.initials(value);
        	} 
        	return value;
        }
    },
    SWAP_CASE {
        @Override
        public String convert(String value) throws ConversionException {
            if (value != null) {
                value = WordUtils.swapCase(value);
            }
            return value;
        }
    },
    UNCAPITALIZE {
        @Override
        public String convert(String value) throws ConversionException {
            if (value != null) {
                value = StringUtils.uncapitalize(value);
            }
            return value;
        }
    },
    TO_BATMAN {
        @Override
        public String convert(String value) throws ConversionException {
        	// Input of three or more characters yields one "na " per character followed by
        	// "batman!!", so "abc" gives "na na na batman!!". Null or shorter input returns the
        	// fixed sentence in the else branch instead.
        	if(value != null && value.length() >= 3){
        		StringBuilder builder = new StringBuilder();
        		for(int index = 0; index < value.length(); index++) {
        			builder.append("na ");
        		}
        		builder.append("batman!!");
        		return builder.toString();
        	} else {
        		return "To the bat mobile, Robin!";
        	}
        }
    };

    /**
     * The body inherited by any constant without an override, currently only NONE.
     */
    public String convert(String value) throws ConversionException {
        return value;
    }

    /**
     * Looks up a conversion by name, case-insensitive and with or without underscores.
     * Falls back to DEFAULT if nothing matches.
     */
    public static Conversion fromString(String name) {
        if (name != null && !name.isEmpty()) {
            // Uppercasing the input makes the match case-insensitive, because constant names are
            // all upper case.
            name = name.toUpperCase();
            for (Conversion conversion : values()) {
				String conversionName = conversion.name();
				// A match on either the exact name or the name with underscores removed counts, so
				// "to_upper_case" and "toUpperCase" both resolve to TO_UPPER_CASE. The first match
				// in declaration order wins.
				if (conversionName.equals(name) || conversionName.replaceAll("_", "").equals(name)) {
                    return conversion;
                }
            }
        }
        // Null, empty and unmatched names all return DEFAULT, which trims, rather than NONE.
        return DEFAULT;
    }

}
