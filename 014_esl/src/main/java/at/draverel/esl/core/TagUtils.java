/*
 * Normalizes tag text and converts tag sets to and from a comma-separated string.
 */
package at.draverel.esl.core;

import com.google.common.collect.ImmutableSet;

import java.util.Collections;
import java.util.Set;

import joptsimple.internal.Strings;

import org.apache.commons.lang.StringUtils;

public class TagUtils {
	
	public static String toTag(final String input) {
		// For example, " my-tag 1!" becomes "MY_TAG_1": dashes and spaces turn into underscores
		// before any other symbols are dropped.
		final String tag = input.trim().replace('-', '_').replace(' ', '_').replaceAll("[^a-zA-Z0-9_]", "").toUpperCase();
		return tag;
	}
	
	public static String toString(final Set<String> tags) {
		return StringUtils.join(tags, ",");
	}
	
	public static Set<String> parse(final String tagsString) {
		if (Strings.isNullOrEmpty(tagsString)) {
			return Collections.emptySet();
		}
		// Empty tokens are skipped, and duplicate tags collapse into one entry in the immutable
		// set.
		return ImmutableSet.copyOf(StringUtils.split(tagsString, ","));
	}
	
}
