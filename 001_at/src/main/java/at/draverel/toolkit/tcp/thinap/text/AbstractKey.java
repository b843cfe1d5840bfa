/*
 * Names a text header key, marks whether it is optional and gives it an index.
 */
package at.draverel.toolkit.tcp.thinap.text;

public abstract class AbstractKey {

    final int idx;
    private final String key;
    private final boolean optional;

    protected AbstractKey(String key) {
        this.key = key;
        this.optional = false;
        // getNextIdx runs before the subclass constructor body, so subclass instance fields are
        // still unset here.
        this.idx = getNextIdx();
    }

    protected AbstractKey(String key, boolean optional) {
        this.key = key;
        this.optional = optional;
        this.idx = getNextIdx();
    }
    
    protected abstract int getNextIdx();
    
    public String getKey() {
        return key;
    }

    public boolean isOptional() {
        return optional;
    }
}
