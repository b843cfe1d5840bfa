/*
 * An ordered sequence of string elements that can be compared with other paths. The add and remove
 * methods return a Path rather than void.
 */
package at.draverel.toolkit.tree;

public interface Path extends Comparable<Path> {

    public String getFirstElement();
    
    public String getElementAt(int index);

    public String getLastElement();

    public Path removeFirstElement();

    public Path removeLastElement();

    public Path addFirstElement(String pathName);

    public Path addLastElement(String pathName);

    public int getSize();

}
