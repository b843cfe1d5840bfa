/*
 * Applies CSS style rules to the options of the nodes in a template tree. The file-based entry
 * point parses a stylesheet with CSSOptionParser and passes the rules to the list-based one, which
 * flattens the tree, sorts the rules highest priority first and applies each in turn. For each
 * rule, the selectors pick matching nodes, and every declared property is written, as a string,
 * into the node option of the same name. Selector matching works on a depth: a part at depth d is
 * tested against the ancestor d levels above the candidate node, which is how descendant and child
 * selectors test parents without leaving the flat list.
 */
package at.draverel.esl.template.css;

import at.draverel.esl.template.TemplateTree;
import at.draverel.esl.template.TemplateTreeNode;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.options.Option;
import at.draverel.toolkit.options.OptionException;

import com.steadystate.css.dom.CSSValueImpl;
import com.steadystate.css.parser.selectors.ChildSelectorImpl;
import com.steadystate.css.parser.selectors.ClassConditionImpl;
import com.steadystate.css.parser.selectors.ConditionalSelectorImpl;
import com.steadystate.css.parser.selectors.DescendantSelectorImpl;
import com.steadystate.css.parser.selectors.ElementSelectorImpl;
import com.steadystate.css.parser.selectors.IdConditionImpl;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.w3c.css.sac.Condition;
import org.w3c.css.sac.Selector;
import org.w3c.dom.css.CSSPrimitiveValue;
import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.CSSValue;

public class CSSInterpreter {

    /**
     * Shared by every instance; errors are only logged when debug logging is enabled.
     */
    static ESLLogger logger = ESLLogger.getLogger(CSSInterpreter.class);

    public void interpret(final TemplateTree templateTree, final String cssFilename)
            throws FileNotFoundException, IOException {
        CSSOptionParser parser = new CSSOptionParser();
        // Reads and parses the whole file before any node is touched, so a parse or I/O failure
        // leaves the tree unchanged.
        interpret(templateTree, parser.parse(cssFilename));
    }

    public void interpret(final TemplateTree templateTree, final List<CSSOptionRule> rules) {
        List<TemplateTreeNode> totalNodeList = templateTree.toList();
        // Sorts the caller's list in place, highest priority first, via CSSOptionRuleComparator.
        Collections.sort(rules, new CSSOptionRuleComparator());
        for (CSSOptionRule rule : rules) {
            // Each rule gets its own copy of the flattened node list, so matching for one rule
            // never shrinks the list seen by the next.
            applyStyleRule(rule, new ArrayList<>(totalNodeList));
        }
    }

    private void applyStyleRule(final CSSOptionRule optionRule, final Collection<TemplateTreeNode> nodeList) {
        // A set, so a node matched by several comma-separated selectors of one rule receives the
        // properties only once.
        Collection<TemplateTreeNode> appliedList = new HashSet<>();
        for (int index = 0; index < optionRule.getRule().getSelectors().getLength(); index++) {
            Selector selector = optionRule.getRule().getSelectors().item(index);
            // Depth 0 tests each node itself; the result is the union over all selectors of the
            // rule.
            appliedList.addAll(applySelector(selector, nodeList, 0));
        }

        CSSStyleDeclaration style = optionRule.getRule().getStyle();
        for (TemplateTreeNode node : appliedList) {
            for (int index = 0; index < style.getLength(); index++) {
                String attributeKey = style.item(index);
                String attributeValue = getAttributeValue(style.getPropertyCSSValue(attributeKey));
                // Properties whose name matches no option of the node are ignored.
                try {
                    // values set explicitly on the node take precedence over CSS
                    if (node.getOptions().containsKey(attributeKey) &&
                            !node.getOptions().get(attributeKey).hasValueChanged()) {
                        node.getOptions().get(attributeKey).setValueFromString(attributeValue);
                    }
                } catch (OptionException exc) {
                    // A value the option rejects is skipped and the loop continues; the failure is
                    // only logged when debug logging is enabled.
                    if (logger.isDebugEnabled()) {
                        logger.warn("Error setting option from CSS file.");
                        logger.logException(exc);
                    }
                }
            }
        }
    }

    /**
     * Quoted strings lose their quotes, and other values keep their CSS text. HTML entities are
     * decoded in both cases, e.g. "&amp;" becomes "&".
     */
    private String getAttributeValue(final CSSValue cssValue) {
        String cssText = cssValue.getCssText();
        if (cssValue instanceof CSSValueImpl) {
            CSSValueImpl cssValueImpl = (CSSValueImpl) cssValue;
            if (cssValueImpl.getPrimitiveType() == CSSPrimitiveValue.CSS_STRING) {
                cssText = cssValueImpl.getStringValue();
            }
        }
        return StringEscapeUtils.unescapeHtml(cssText);
    }

    /**
     * Returns the nodes of nodeList whose ancestor depth levels up matches the selector. It works
     * on a private copy, so the caller's collection is never changed. A null selector or an
     * unhandled selector type returns every node.
     */
    private Collection<TemplateTreeNode> applySelector(final Selector selector,
                                                       final Collection<TemplateTreeNode> nodeList,
                                                       final int depth) {
        Collection<TemplateTreeNode> appliedList = new HashSet<>(nodeList);
        if (selector != null) {
            switch (selector.getSelectorType()) {
                case Selector.SAC_CONDITIONAL_SELECTOR:
                    ConditionalSelectorImpl conditionalSelector = (ConditionalSelectorImpl) selector;
                    appliedList = getNodesFromSelector(conditionalSelector, appliedList, depth);
                    break;

                case Selector.SAC_ELEMENT_NODE_SELECTOR:
                    ElementSelectorImpl elementSelector = (ElementSelectorImpl) selector;
                    appliedList = getNodesFromSelector(elementSelector, appliedList, depth);
                    break;

                case Selector.SAC_DESCENDANT_SELECTOR:
                    DescendantSelectorImpl descendentSelector = (DescendantSelectorImpl) selector;
                    // The simple part is tested at the current level and the ancestor part at any
                    // higher level.
                    appliedList = applySelector(descendentSelector.getSimpleSelector(), appliedList, depth);
                    Collection<TemplateTreeNode> descendantList = new HashSet<>();
                    for (TemplateTreeNode node : appliedList) {
                        // Tries each higher ancestor level in turn until getNode runs past the
                        // root, stopping at the first match; e.g. for "panel text" at depth 0, a
                        // text node whose grandparent is a panel matches at level 2.
                        for (int level = depth + 1; getNode(node, level) != null; level++) {
                            if (!applySelector(descendentSelector.getAncestorSelector(),
                                               Collections.singletonList(node), level).isEmpty()) {
                                descendantList.add(node);
                                break;
                            }
                        }
                    }
                    // Nodes with no matching ancestor at any level are dropped.
                    appliedList = descendantList;
                    break;

                case Selector.SAC_CHILD_SELECTOR:
                    ChildSelectorImpl childSelector = (ChildSelectorImpl) selector;
                    // The simple selector is tested at the current level, and the ancestor is then
                    // tested one level up.
                    appliedList = applySelector(childSelector.getSimpleSelector(), appliedList, depth);
                    // For "a > b > c" the ancestor part is itself a child selector, so it tests b
                    // at depth+1 and then a at depth+2.
                    appliedList = applySelector(childSelector.getAncestorSelector(), appliedList, depth + 1);
                    break;
                // Other selector types do not filter, so every node passes.
                default:
                    break;
            }
        }
        return appliedList;
    }

    // walks up the given number of parent levels, null if the tree ends first
    private TemplateTreeNode getNode(final TemplateTreeNode node, final int depth) {
        TemplateTreeNode parentNode = node;
        // Depth 0 or below returns the node itself; depth 2 returns its grandparent, and null once
        // the parent chain ends.
        if (depth > 0) {
            for (int depthIndex = 0; depthIndex < depth; depthIndex++) {
                parentNode = (parentNode != null ? parentNode.getParent() : null);
            }
        }
        return parentNode;
    }

    /**
     * Only the condition of the conditional selector is tested. An id condition builds a new list
     * of matches, a class condition removes non-matches from the given collection in place, and
     * any other condition leaves the collection unchanged.
     */
    private Collection<TemplateTreeNode> getNodesFromSelector(
            final ConditionalSelectorImpl conditionalSelector,
            final Collection<TemplateTreeNode> appliedList,
            final int depth) {
        Condition condition = conditionalSelector.getCondition();
        switch (condition.getConditionType()) {
            case Condition.SAC_ID_CONDITION:
                IdConditionImpl idCondition = (IdConditionImpl) condition;
                String id = idCondition.getValue();
                List<TemplateTreeNode> nodeList = new ArrayList<>();
                for (TemplateTreeNode node : appliedList) {
                    TemplateTreeNode parentNode = getNode(node, depth);
                    try {
                        // Exact, case-sensitive comparison; a node without an id never matches.
                        if (parentNode != null && parentNode.getId() != null && parentNode.getId().equals(id)) {
                            nodeList.add(node);
                        }
                    } catch (OptionException exc) {
                        if (logger.isDebugEnabled()) {
                            logger.warn("Error getting id from template node (%s)",
                                        (parentNode != null ?
                                                parentNode.getTemplateNode().getKey() :
                                                "unknown"));
                            logger.logException(exc);
                        }
                    }
                }
                return nodeList;

            case Condition.SAC_CLASS_CONDITION:
                ClassConditionImpl classCondition = (ClassConditionImpl) condition;
                String className = classCondition.getValue();
                List<TemplateTreeNode> nodesToRemove = new ArrayList<>();
                for (TemplateTreeNode node : appliedList) {
                    TemplateTreeNode parentNode = getNode(node, depth);
                    try {
                        if (parentNode == null ||
                                parentNode.getCSSClass() == null ||
                                !parentNode.getCSSClass().equals(className)) {
                            nodesToRemove.add(node);
                        }
                    } catch (OptionException exc) {
                        if (logger.isDebugEnabled()) {
                            logger.warn("Error getting class from template node (%s)",
                                        (parentNode != null ?
                                                parentNode.getTemplateNode().getKey() :
                                                "unknown"));
                            logger.logException(exc);
                        }
                    }
                }
                // Removes in place from the collection passed in, which is applySelector's private
                // copy.
                appliedList.removeAll(nodesToRemove);
                break;
            default:
                break;
        }
        return appliedList;
    }

    private Collection<TemplateTreeNode> getNodesFromSelector(final ElementSelectorImpl elementSelector,
                                                              final Collection<TemplateTreeNode> appliedList,
                                                              final int depth) {
        String nodeName = elementSelector.getLocalName();
        List<TemplateTreeNode> nodesToRemove = new ArrayList<>();
        for (TemplateTreeNode node : appliedList) {
            TemplateTreeNode parentNode = getNode(node, depth);
            // The element name must equal the template node key exactly; a missing ancestor at
            // this depth excludes the node.
            if (parentNode == null ||
                    !parentNode.getTemplateNode().getKey().equals(nodeName)) {
                nodesToRemove.add(node);
            }
        }
        appliedList.removeAll(nodesToRemove);
        return appliedList;
    }
}
