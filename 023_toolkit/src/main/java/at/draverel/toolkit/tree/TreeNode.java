/*
 * A mutable tree of nodes addressed by string ids, where each node holds a payload and a metadata
 * object. Each node keeps its children in a map keyed by id, keeps a reference to its parent, and
 * caches its path from the root, which leaves out the root's own id. Adding, removing or renaming
 * a node rebuilds that node's cached path and pushes it down to all descendants. Lookups walk a
 * Path one element per level through the child maps.
 */
package at.draverel.toolkit.tree;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class TreeNode<T, M> {

    private String id;

    private T nodeElement;
    private M metaElement;

    private TreeNode<T, M> parent = null;
    private Map<String, TreeNode<T, M>> children = new HashMap<String, TreeNode<T, M>>();

    private Path nodePath;

    public TreeNode(String id, T nodeElement, M metaElement) {
        this.id = id;
        this.metaElement = metaElement;
        this.nodeElement = nodeElement;
        constructNodePath();
    }

    public String getId() {
        return id;
    }

    public void changeId(String newId) {
        // Re-keys this node in the parent's map before the id changes, so the parent finds it
        // under the new id; the rebuild below then refreshes this whole subtree.
        if (parent != null) {
            parent.children.remove(this.id);
            parent.children.put(newId, this);
        }
        this.id = newId;
        constructNodePath();
    }

    public void addNode(TreeNode<T, M> node) {
        children.put(node.id, node);
        node.parent = this;
        node.constructNodePath();
    }

    public void removeNode(String id) {
        if (children.containsKey(id)) {
            TreeNode<T, M> child = children.get(id);
            // The detached child becomes a root, so its rebuilt path is empty and its descendants'
            // paths restart below it.
            child.parent = null;
            child.constructNodePath();
            children.remove(id);
        }
    }

    public Collection<TreeNode<T, M>> getNodes() {
        // This is the map's live values view, iterated in hash order rather than insertion order.
        return children.values();
    }

    public boolean hasNode(String id) {
        return children.containsKey(id);
    }

    public TreeNode<T, M> getNode(String id) throws TreeException {
        if (!children.containsKey(id)) {
            throw new TreeException("Tree node with id " + id + " is unavailable.");
        }

        return children.get(id);
    }

    public T getNodeElement() {
        return nodeElement;
    }

    public M getDecorationElement() {
        return metaElement;
    }

    public TreeNode<T, M> getNodeFromPath(Path path) throws TreeException {
        return getNodeFromPath(path, 0);
    }

    /**
     * Consumes one path element per level. For path [a, b] from the root, depth 0 finds child a,
     * depth 1 finds a's child b, and depth 2 equals the size, so b is returned. An empty path
     * returns this node, and an unknown id throws TreeException from getNode.
     */
    private TreeNode<T, M> getNodeFromPath(Path path, int depth) throws TreeException {
        if (path == null) {
            throw new TreeException("Path is null.");
        }
        if (depth >= path.getSize()) {
            return this;
        }
        TreeNode<T, M> nextNode = getNode(path.getElementAt(depth));
        depth++;
        return nextNode.getNodeFromPath(path, depth);
    }

    public TreeNode<T, M> getNodeFromAbsolutePath(Path path) throws TreeException {
        TreeNode<T, M> root = getRoot();
        return root.getNodeFromPath(path);
    }

    public Path getNodePath() {
        if (nodePath == null) {
            constructNodePath();
        }

        return nodePath;
    }

    /**
     * Copies the parent's path and appends this id, so each descendant gets its own path object.
     */
    private void propagateNodePathDown(ConstructiblePath nodePath) {
        ConstructiblePath newPath = new ConstructiblePath(nodePath);
        newPath.addLastElementToThis(this.id);

        this.nodePath = newPath;

        for (TreeNode<T, M> child : getNodes()) {
            child.propagateNodePathDown(newPath);
        }
    }

    /**
     * Walks up to the root prepending ids, so for root > x > y the node y gets [x, y]; every
     * descendant is then refreshed from that result.
     */
    private void constructNodePath() {
        ConstructiblePath path = new ConstructiblePath();
        constructNodePath(path);

        this.nodePath = path;

        for (TreeNode<T, M> child : getNodes()) {
            child.propagateNodePathDown(path);
        }
    }

    private void constructNodePath(ConstructiblePath path) {
        // The root adds no element, so the root's own path is empty.
        if (isRoot()) {
            return;
        }

        path.addFirstElementToThis(this.id);
        getParent().constructNodePath(path);
    }

    public TreeNode<T, M> getParent() {
        return parent;
    }

    public TreeNode<T, M> getRoot() {
        if (isRoot()) {
            return this;
        } else {
            return getParent().getRoot();
        }
    }

    public boolean isRoot() {
        return parent == null;
    }

    public int getChildCount() {
        return children.size();
    }

    public boolean hasChildren() {
        return getChildCount() > 0;
    }

    public String toString() {
        return "TreeNode [id=" + id + ", nodeElement=" + nodeElement + ", metaElement=" + metaElement + ", parent="
                + (parent == null ? null : parent.id) + ", children=" + children + ", nodePath=" + nodePath + "]";
    }

}
