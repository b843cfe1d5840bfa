/*
 * Orders rules by descending priority, so higher-priority rules come first; equal priorities
 * compare as zero.
 */
package at.draverel.esl.template.css;

import java.util.Comparator;

public class CSSOptionRuleComparator implements Comparator<CSSOptionRule> {

    @Override
    public int compare(final CSSOptionRule rule1, final CSSOptionRule rule2) {
        return rule2.getRulePriority() - rule1.getRulePriority();
    }
}
