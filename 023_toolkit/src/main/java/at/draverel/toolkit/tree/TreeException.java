package at.draverel.toolkit.tree;

/**
 * Signals that a tree node or path could not be resolved.
 */
public class TreeException extends Exception {

    public TreeException(String message) {
        super(message);
    }
}
