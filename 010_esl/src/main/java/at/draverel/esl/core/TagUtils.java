/*
 * Normalizes free-text tags into upper-case identifiers and converts between tag sets and
 * comma-separated strings.
 */
package at.draverel.esl.core;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import joptsimple.internal.Strings;

import org.apache.commons.lang.StringUtils;

public class TagUtils {

    /**
     * Example: " My-tag 1! " is trimmed, the dash and space become underscores and "!" is dropped,
     * giving "MY_TAG_1"; null input throws NullPointerException.
     */
    public static String toTag(String input) {
        return input.trim()
                .replace('-', '_')
                .replace(' ', '_')
                .replaceAll("[^a-zA-Z0-9_]", "")
                .toUpperCase();
    }

    public static String toString(Set<String> tags) {
        return StringUtils.join(tags, ",");
    }

    /**
     * Null or empty input gives an immutable empty set. Otherwise empty pieces and tags that
     * normalize to nothing are skipped, and duplicates merge.
     */
    public static Set<String> parse(String tagsString) {
        if (Strings.isNullOrEmpty(tagsString)) {
            return Collections.emptySet();
        }
        else {
            Set<String> tags = new HashSet<>();
            for (String tag : StringUtils.split(tagsString, ",")) {
                String normalizedTag = toTag(tag);
                if (!Strings.isNullOrEmpty(normalizedTag)) {
                    tags.add(normalizedTag);
                }
            }
            return tags;
        }
    }

}
