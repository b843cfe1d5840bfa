package at.draverel.toolkit.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * Path that can also be built up in place. The add and remove methods of Path leave this path as
 * it is and return a new one; only the ...ToThis methods change it.
 */
public class ConstructiblePath implements Path {

    private final List<String> elements;

    public ConstructiblePath() {
        this.elements = new ArrayList<String>();
    }

    /**
     * A copy of the given path, which later changes to this one do not touch.
     */
    public ConstructiblePath(Path path) {
        this.elements = new ArrayList<String>(path.getSize());
        for (int i = 0; i < path.getSize(); i++) {
            elements.add(path.getElementAt(i));
        }
    }

    public void addFirstElementToThis(String pathName) {
        elements.add(0, pathName);
    }

    public void addLastElementToThis(String pathName) {
        elements.add(pathName);
    }

    @Override
    public String getFirstElement() {
        return elements.get(0);
    }

    @Override
    public String getElementAt(int index) {
        return elements.get(index);
    }

    @Override
    public String getLastElement() {
        return elements.get(elements.size() - 1);
    }

    @Override
    public Path removeFirstElement() {
        ConstructiblePath path = new ConstructiblePath(this);
        path.elements.remove(0);
        return path;
    }

    @Override
    public Path removeLastElement() {
        ConstructiblePath path = new ConstructiblePath(this);
        path.elements.remove(path.elements.size() - 1);
        return path;
    }

    @Override
    public Path addFirstElement(String pathName) {
        ConstructiblePath path = new ConstructiblePath(this);
        path.addFirstElementToThis(pathName);
        return path;
    }

    @Override
    public Path addLastElement(String pathName) {
        ConstructiblePath path = new ConstructiblePath(this);
        path.addLastElementToThis(pathName);
        return path;
    }

    @Override
    public int getSize() {
        return elements.size();
    }

    /**
     * Element by element; where one path is the start of the other, the shorter comes first, so a
     * node sorts directly before its descendants.
     */
    @Override
    public int compareTo(Path other) {
        int size = Math.min(getSize(), other.getSize());
        for (int i = 0; i < size; i++) {
            int result = getElementAt(i).compareTo(other.getElementAt(i));
            if (result != 0) {
                return result;
            }
        }
        return getSize() - other.getSize();
    }

    @Override
    public String toString() {
        return elements.toString();
    }
}
