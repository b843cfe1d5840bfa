package at.draverel.esl.core;

import java.util.Collections;
import java.util.Set;

/**
 * Default {@link LabelTagsLookup} implementation that returns no tags for any label.
 *
 */
public class DefaultLabelTagsLookup implements LabelTagsLookup {

    /**
     * Every label gets the same immutable empty set, so callers must not add to it.
     */
    @Override
    public Set<String> getTagsForLabel(LabelId labelId) {
        return Collections.emptySet();
    }
}
