/*
 * Builds root, font and size below it, and color beside font, then checks paths, lookups by path,
 * ordering, and what a removal does to them.
 */
package at.draverel.toolkit.tree;

import org.junit.Assert;
import org.junit.Test;

/**
 * Node paths start below the root and follow moves in the tree; options are ordered by them,
 * a node directly before its descendants.
 */
public class TreeNodeTest {

    @Test
    public void testPaths() throws TreeException {
        SimpleTreeNode<String> root = new SimpleTreeNode<String>("root", null);
        SimpleTreeNode<String> font = new SimpleTreeNode<String>("font", null);
        SimpleTreeNode<String> size = new SimpleTreeNode<String>("size", "12");
        font.addNode(size);
        root.addNode(font);
        root.addNode(new SimpleTreeNode<String>("color", "red"));

        Path sizePath = size.getNodePath();
        // Two elements: font and size; the root itself is not part of the path.
        Assert.assertEquals(2, sizePath.getSize());
        Assert.assertEquals("font", sizePath.getFirstElement());
        Assert.assertSame(size, root.getNodeFromPath(sizePath));
        // font resolves the same path, which is measured from the root, without a path of its own.
        Assert.assertSame(size, font.getNodeFromAbsolutePath(sizePath));

        Assert.assertTrue(font.getNodePath().compareTo(sizePath) < 0);
        // "color" sorts before "font", so siblings are ordered by name.
        Assert.assertTrue(root.getNode("color").getNodePath().compareTo(font.getNodePath()) < 0);
        // Same length, differing last element: "size" comes before "style" because 'i' comes
        // before 't'.
        Assert.assertTrue(sizePath.compareTo(sizePath.removeLastElement().addLastElement("style")) < 0);

        root.removeNode("font");
        // Once removed, font heads its own tree, so the path of size shrinks to one element and
        // the old path no longer resolves from root.
        Assert.assertEquals(1, size.getNodePath().getSize());
        try {
            root.getNodeFromPath(sizePath);
            Assert.fail();
        } catch (TreeException expected) {
        }
    }
}
