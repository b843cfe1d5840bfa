/*
 * Empty placeholder used as the metadata type by SimpleTreeNode.
 */
package at.draverel.toolkit.tree;

public class DefaultMetaElement {
    
}
