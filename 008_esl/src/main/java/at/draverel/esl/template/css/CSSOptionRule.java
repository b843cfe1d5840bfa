/*
 * Wraps a parsed style rule together with a priority computed once in the constructor. The
 * priority is the sum of one weight per comma-separated selector: 100 for an id condition, 10 for
 * a class condition, 1 for an element or child selector, the ancestor's weight plus 1 for a
 * descendant selector, and 0 for anything else.
 */
package at.draverel.esl.template.css;

import com.steadystate.css.dom.CSSStyleRuleImpl;
import com.steadystate.css.parser.selectors.ConditionalSelectorImpl;
import com.steadystate.css.parser.selectors.DescendantSelectorImpl;

import org.w3c.css.sac.Condition;
import org.w3c.css.sac.Selector;

public class CSSOptionRule {

    private final CSSStyleRuleImpl rule;
    private int priority;

    public CSSOptionRule(final CSSStyleRuleImpl rule) {
        this.rule = rule;
        calculatePriority();
    }

    private void calculatePriority() {
        for (int index = 0; index < rule.getSelectors().getLength(); index++) {
            Selector selector = rule.getSelectors().item(index);
            // E.g. "#title, .label" gives 100 + 10 = 110.
            this.priority += getPriority(selector);
        }
    }

    private int getPriority(final Selector selector) {
        switch (selector.getSelectorType()) {
            case Selector.SAC_CONDITIONAL_SELECTOR:
                ConditionalSelectorImpl conditionalSelector = (ConditionalSelectorImpl) selector;
                switch (conditionalSelector.getCondition().getConditionType()) {
                    case Condition.SAC_ID_CONDITION:
                        return 100;
                    case Condition.SAC_CLASS_CONDITION:
                        return 10;
                    default:
                        break;
                }
                break;
            case Selector.SAC_DESCENDANT_SELECTOR:
                DescendantSelectorImpl descendentSelector = (DescendantSelectorImpl) selector;
                // Only the ancestor part is weighed; e.g. "#box text" gives 100 + 1 = 101.
                return getPriority(descendentSelector.getAncestorSelector()) + 1;
            case Selector.SAC_ELEMENT_NODE_SELECTOR:
            case Selector.SAC_CHILD_SELECTOR:
                // A child selector weighs 1 however many parts it chains.
                return 1;
            default:
                break;
        }
        return 0;
    }

    public CSSStyleRuleImpl getRule() {
        return rule;
    }

    public int getRulePriority() {
        return priority;
    }
}
