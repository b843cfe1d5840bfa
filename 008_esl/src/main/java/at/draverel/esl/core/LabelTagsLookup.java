package at.draverel.esl.core;

import java.util.Set;

/**
 * Provides functionality to retrieve the tags for a specific {@link LabelId}.
 *
 */
public interface LabelTagsLookup {

    /**
     * Returns the {@link Set} of tags for the given {@link LabelId}.
     * The {@link Set} can be immutable if it is always empty.
     */
    Set<String> getTagsForLabel(LabelId labelId);
}
