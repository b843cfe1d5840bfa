/*
 * Builds, on first request, one shared tree of TemplateNode values recording which element kinds
 * may appear directly inside which, and answers child queries against it. Each node links itself
 * to its parent when constructed, so the private constructor only has to create nodes in the right
 * order. Helper methods add alike label and text subtrees under both table cells and fields.
 * getChildNode finds the first matching node by depth-first search and returns its children's
 * kinds. Separately, getBarcodeTypes lazily builds a map from each BARCODE_-prefixed constant's
 * key to that constant.
 */
package at.draverel.toolkit.definition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TemplateDefinitionTree {

    /**
     * Shared instance, created by getTree on its first call. Both static fields start null and are
     * filled lazily.
     */
    private static TemplateDefinitionTree tree;
    private static Map<String, TemplateNode> barcodeTypes;

    private static final String BARCODE_TEMPLATE_NODE_PREFIX = "BARCODE_";

    private final TemplateDefinitionNode rootNode;

    public static TemplateDefinitionTree getTree() {
        if (tree == null) {
            tree = new TemplateDefinitionTree();
        }
        return tree;
    }

    public static Map<String, TemplateNode> getBarcodeTypes() {
        if (barcodeTypes == null) {
            initBarcodeTypes();
        }
        return barcodeTypes;
    }

    /**
     * Scans every TemplateNode constant, keeping only names that start with BARCODE_, so a
     * constant named just BARCODE is left out. If two constants give the same key, the later one
     * in values() order replaces the earlier.
     */
    private static void initBarcodeTypes() {
        barcodeTypes = new HashMap<>();
        for (TemplateNode templateNode : TemplateNode.values()) {
            if (templateNode.name().startsWith(BARCODE_TEMPLATE_NODE_PREFIX)) {
                barcodeTypes.put(templateNode.getKey(), templateNode);
            }
        }
    }

    /**
     * ROOT_IMAGE holds FIELD and the five shapes. FIELD holds, in child order, FIELD, TABLE,
     * BARCODE, IMAGE, LABEL, TEXT and the five shapes. TABLE nests TABLE_ROW, then TABLE_DATA,
     * which holds its own LABEL and TEXT subtrees, and BARCODE holds PLAIN_TEXT.
     */
    private TemplateDefinitionTree() {
        rootNode = new TemplateDefinitionNode(TemplateNode.ROOT_IMAGE, null);
        TemplateDefinitionNode fieldNode = new TemplateDefinitionNode(TemplateNode.FIELD, rootNode);
        // fields may be nested inside fields
        fieldNode.addChild(fieldNode);
        // Creating a node is enough to link it, since its constructor appends it to the parent's
        // child list. The order of these calls therefore sets the child order.
        TemplateDefinitionNode tableNode = new TemplateDefinitionNode(TemplateNode.TABLE, fieldNode);
        TemplateDefinitionNode tableRowNode = new TemplateDefinitionNode(TemplateNode.TABLE_ROW, tableNode);
        TemplateDefinitionNode tableDataNode = new TemplateDefinitionNode(TemplateNode.TABLE_DATA, tableRowNode);
        createLabelNode(tableDataNode);
        createTextNode(tableDataNode);

        TemplateDefinitionNode barcodeNode = new TemplateDefinitionNode(TemplateNode.BARCODE, fieldNode);
        TemplateDefinitionNode barcodePlainTextNode = new TemplateDefinitionNode(TemplateNode.PLAIN_TEXT, barcodeNode);

        TemplateDefinitionNode imageNode = new TemplateDefinitionNode(TemplateNode.IMAGE, fieldNode);

        createLabelNode(fieldNode);
        createTextNode(fieldNode);

        // shapes
        new TemplateDefinitionNode(TemplateNode.RECT, rootNode);
        new TemplateDefinitionNode(TemplateNode.LINE, rootNode);
        new TemplateDefinitionNode(TemplateNode.TRIANGLE, rootNode);
        new TemplateDefinitionNode(TemplateNode.ELLIPSE, rootNode);
        new TemplateDefinitionNode(TemplateNode.POLYGON, rootNode);

        new TemplateDefinitionNode(TemplateNode.RECT, fieldNode);
        new TemplateDefinitionNode(TemplateNode.LINE, fieldNode);
        new TemplateDefinitionNode(TemplateNode.TRIANGLE, fieldNode);
        new TemplateDefinitionNode(TemplateNode.ELLIPSE, fieldNode);
        new TemplateDefinitionNode(TemplateNode.POLYGON, fieldNode);
    }

    /**
     * Returns, as a fresh list in insertion order, the kinds allowed directly inside templateNode;
     * a kind not in the tree gives an empty list. Asking for FIELD returns FIELD first. Kinds that
     * occur more than once, such as LABEL or SPAN, resolve to the first copy found, which has the
     * same children as the others.
     */
    public List<TemplateNode> getChildNode(TemplateNode templateNode) {
        List<TemplateNode> templateNodes = new ArrayList<>();
        TemplateDefinitionNode node = getNode(rootNode, templateNode);
        if (node != null) {
            for (TemplateDefinitionNode child : node.getChilds()) {
                templateNodes.add(child.getTemplateNode());
            }
        }
        return templateNodes;
    }

    /**
     * Pre-order depth-first search: checks the node itself, then each child in list order, and
     * returns the first hit or null.
     */
    private TemplateDefinitionNode getNode(TemplateDefinitionNode node, TemplateNode templateNode) {
        if (node.getTemplateNode().equals(templateNode)) {
            return node;
        }
        for (TemplateDefinitionNode child : node.getChilds()) {
            // the field node lists itself as a child
            if (child == node) {
                continue;
            }
            TemplateDefinitionNode foundNode = getNode(child, templateNode);
            if (foundNode != null) {
                return foundNode;
            }
        }
        return null;
    }

    /**
     * Adds LABEL under parentNode, holding PLAIN_TEXT and a SPAN that itself holds PLAIN_TEXT.
     * Each call creates new nodes, so the two labels are separate but alike.
     */
    private TemplateDefinitionNode createLabelNode(TemplateDefinitionNode parentNode) {
        TemplateDefinitionNode labelNode = new TemplateDefinitionNode(TemplateNode.LABEL, parentNode);
        TemplateDefinitionNode labelPlainTextNode = new TemplateDefinitionNode(TemplateNode.PLAIN_TEXT, labelNode);
        TemplateDefinitionNode labelSpanNode = new TemplateDefinitionNode(TemplateNode.SPAN, labelNode);
        TemplateDefinitionNode labelSpanPlainTextNode = new TemplateDefinitionNode(TemplateNode.PLAIN_TEXT, labelSpanNode);
        return labelNode;
    }

    /**
     * Adds TEXT under parentNode with PLAIN_TEXT, BR and SPAN, plus UL and OL lists. The LI items
     * of both lists each allow PLAIN_TEXT, BR and SPAN.
     */
    private TemplateDefinitionNode createTextNode(TemplateDefinitionNode parentNode) {
        TemplateDefinitionNode textNode = new TemplateDefinitionNode(TemplateNode.TEXT, parentNode);
        TemplateDefinitionNode textPlainTextNode = new TemplateDefinitionNode(TemplateNode.PLAIN_TEXT, textNode);
        TemplateDefinitionNode textBrNode = new TemplateDefinitionNode(TemplateNode.BR, textNode);
        TemplateDefinitionNode textSpanNode = new TemplateDefinitionNode(TemplateNode.SPAN, textNode);
        TemplateDefinitionNode textSpanPlainTextNode = new TemplateDefinitionNode(TemplateNode.PLAIN_TEXT, textSpanNode);
        // Unordered List
        TemplateDefinitionNode ulTemplateDefinitionNode = new TemplateDefinitionNode(TemplateNode.UL, textNode);
        TemplateDefinitionNode ulLiNode = new TemplateDefinitionNode(TemplateNode.LI, ulTemplateDefinitionNode);
        TemplateDefinitionNode ulLiPlainTextNode = new TemplateDefinitionNode(TemplateNode.PLAIN_TEXT, ulLiNode);
        TemplateDefinitionNode ulLiBrNode = new TemplateDefinitionNode(TemplateNode.BR, ulLiNode);
        TemplateDefinitionNode ulLiSpanNode = new TemplateDefinitionNode(TemplateNode.SPAN, ulLiNode);
        TemplateDefinitionNode ulLiSpanPlainTextNode = new TemplateDefinitionNode(TemplateNode.PLAIN_TEXT, ulLiSpanNode);
        // Ordered List
        TemplateDefinitionNode olTemplateDefinitionNode = new TemplateDefinitionNode(TemplateNode.OL, textNode);
        TemplateDefinitionNode olLiNode = new TemplateDefinitionNode(TemplateNode.LI, olTemplateDefinitionNode);
        TemplateDefinitionNode olLiPlainTextNode = new TemplateDefinitionNode(TemplateNode.PLAIN_TEXT, olLiNode);
        TemplateDefinitionNode olLiBrNode = new TemplateDefinitionNode(TemplateNode.BR, olLiNode);
        TemplateDefinitionNode olLiSpanNode = new TemplateDefinitionNode(TemplateNode.SPAN, olLiNode);
        TemplateDefinitionNode olLiSpanPlainTextNode = new TemplateDefinitionNode(TemplateNode.PLAIN_TEXT, olLiSpanNode);
        return textNode;
    }

    public TemplateDefinitionNode getRoot() {
        return rootNode;
    }

    /**
     * Inner, non-static class, so each node also holds a reference to its enclosing tree; children
     * keep the order in which they were added.
     */
    public class TemplateDefinitionNode {

        private final TemplateNode templateNode;
        private TemplateDefinitionNode parent;
        private List<TemplateDefinitionNode> childs;

        /**
         * A non-null parent gets this node appended to its child list; the tree's constructor
         * passes null only for ROOT_IMAGE.
         */
        public TemplateDefinitionNode(TemplateNode templateNode, TemplateDefinitionNode parent) {
            childs = new ArrayList<>();
            this.templateNode = templateNode;
            this.parent = parent;
            if (parent != null) {
                this.parent.addChild(this);
            }
        }

        /**
         * FIELD's parent is ROOT_IMAGE, even though FIELD is also its own child.
         */
        public TemplateDefinitionNode getParent() {
            return parent;
        }

        /**
         * Returns the live list, not a copy, so callers that modify it change the tree. FIELD's
         * list contains FIELD itself, so a walk that does not skip self-children never ends.
         */
        public List<TemplateDefinitionNode> getChilds() {
            return childs;
        }

        private void addChild(TemplateDefinitionNode node) {
            childs.add(node);
        }

        public TemplateNode getTemplateNode() {
            return templateNode;
        }

    }

}
