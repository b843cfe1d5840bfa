package at.draverel.esl.template;

import at.draverel.toolkit.definition.Attribute;
import at.draverel.toolkit.definition.TemplateNode;
import at.draverel.toolkit.options.Option;
import at.draverel.toolkit.options.OptionException;

import java.util.LinkedList;
import java.util.Map;

import org.w3c.dom.Node;

/**
 * A {@link TemplateTreeNode} is a node in the template tree that also contains the parsed options
 * and links to the child nodes and the parent node.
 *
 */
public class TemplateTreeNode {

    /**
     * Null only for the root node; the root's path is its own key.
     */
    private final TemplateTreeNode parent;

    private final TemplateNode node;

    private final Map<String, Option<?>> options;

    private LinkedList<TemplateTreeNode> childs;

    private final Node nodeElement;

    private final String path;

    /**
     * Constructs a new {@link TemplateTreeNode}.
     *
     * @param node        is the {@link TemplateNode} that has been built for this tree node.
     * @param options     are the parsed options for this node.
     * @param parent      is the parent {@link TemplateTreeNode}.
     * @param nodeElement is the corresponding {@link Node}.
     */
    public TemplateTreeNode(TemplateNode node, Map<String, Option<?>> options, TemplateTreeNode parent, Node nodeElement) {
        // Children keep insertion order, and both toString and propagateOptions visit them in that
        // order.
        this.childs = new LinkedList<>();

        this.node = node;
        this.options = options;
        this.parent = parent;
        this.nodeElement = nodeElement;
        // The path is fixed at construction, so the parent's path must already be final. Example:
        // root key "page" and child key "text" give the path "page text".
        this.path = parent != null ? parent.getPath() + " " + node.getKey() : node.getKey();
    }

    /**
     * Gets the path of this node, i.e. the space separated keys from the root node down to this node.
     *
     * @return the path.
     */
    public String getPath() {
        return path;
    }

    /**
     * Gets the corresponding {@link Node} of this tree node.
     *
     * @return the {@link Node}.
     */
    public Node getNode() {
        return nodeElement;
    }

    /**
     * Use this method to add a child {@link TemplateTreeNode} to this tree node.
     *
     * @param child is the child node to add.
     */
    public void addChild(TemplateTreeNode child) {
        childs.add(child);
    }

    /**
     * Gets a {@link LinkedList} of the child nodes.
     *
     * @return the child nodes.
     */
    public LinkedList<TemplateTreeNode> getChilds() {
        // Returns the live list, so changes made by the caller change this node's children.
        return childs;
    }

    /**
     * Gets the built {@link TemplateNode} in this tree node.
     *
     * @return the template node.
     */
    public TemplateNode getTemplateNode() {
        return node;
    }

    /**
     * Gets the parsed {@link Option}s for this tree node.
     *
     * @return the parsed options.
     */
    public Map<String, Option<?>> getOptions() {
        return options;
    }

    /**
     * Gets the parent {@link TemplateTreeNode} of this tree node.
     *
     * @return the parent node.
     */
    public TemplateTreeNode getParent() {
        return parent;
    }

    /**
     * Gets the CSS class defined in this tree node.
     *
     * @return the CSS class or an empty string.
     * @throws OptionException if the class option can't be read.
     */
    public String getCSSClass() throws OptionException {
        // Returns an empty string when the option is absent; a present option is read through
        // getValueAsString, which may throw.
        return options.containsKey(Attribute.CLASS.getKey()) == true ? options.get(Attribute.CLASS.getKey()).getValueAsString() : "";
    }
    
    /**
     * Gets the ID defined in this tree node.
     *
     * @return the ID or an empty string.
     * @throws OptionException if the ID option can't be read.
     */
    public String getId() throws OptionException {
        return options.containsKey(Attribute.ID.getKey()) == true ? options.get(Attribute.ID.getKey()).getValueAsString() : "";
    }
    
    /**
     * Use this method to propagate inheritable attributes to child nodes.
     *
     * @throws OptionException if the options can not be accessed.
     */
    public void propagateOptions() throws OptionException {
        // Copies inheritable attribute values into direct children. A child takes the parent's
        // value only when it has the option, has not changed it, and its own element does not
        // declare the attribute, while the parent's element declares it or the parent's value was
        // set by CSS or copied from its own parent. Explicit attributes on a child therefore always
        // win.
        for (Attribute attribute : node.getAttributeList()) {
            if (attribute.isInheritate() == true) {
                Option<?> option = options.get(attribute.getKey());                
                for (TemplateTreeNode childNode : getChilds()) {
                    if (childNode.getOptions().containsKey(option.getKey()) == true 
                            && childNode.getOptions().get(option.getKey()).hasValueChanged() == false
                            && (nodeElement.getAttributes().getNamedItem(attribute.getKey()) != null || option.hasValueChanged())
                            && childNode.getNode().getAttributes().getNamedItem(attribute.getKey()) == null) {                        
                        // The copy marks the child's value as changed, so at the child's level it
                        // is copied further down to grandchildren.
                        childNode.getOptions().get(option.getKey()).setValueFromString(option.getValueAsString());
                    }
                }
            }
        }
        
        // Runs after this node's children are updated, so the whole tree is handled top down in
        // child order.
        for (TemplateTreeNode childNode : getChilds()) {
            childNode.propagateOptions();
        }
    }
    
    @Override
    public String toString() {
        // Depth is the number of ancestors: the root gets no tab and a grandchild gets two.
        int depth = 0;
        TemplateTreeNode node = this;
        while ((node = node.getParent()) != null) {
            depth++;
        }

        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < depth; i++) {
            builder.append("\t");
        }

        builder.append(getTemplateNode().getKey());
        builder.append(": ");

        builder.append(getOptions().toString());

        // A newline goes before the first child and between children but not after the last one,
        // so nested output has no trailing newline.
        for (int index = 0; index < getChilds().size(); index++) {
            if (index == 0) {
                builder.append("\n");
            }
            builder.append(getChilds().get(index).toString());
            if (index < getChilds().size() - 1) {
                builder.append("\n");
            }
        }

        return builder.toString();
    }
}
