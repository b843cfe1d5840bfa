/*
 * A tree node whose metadata slot always holds a fresh DefaultMetaElement.
 */
package at.draverel.toolkit.tree;

public class SimpleTreeNode<T> extends TreeNode<T, DefaultMetaElement> {

    public SimpleTreeNode(String id, T nodeElement) {
        super(id, nodeElement, new DefaultMetaElement());
    }


}
