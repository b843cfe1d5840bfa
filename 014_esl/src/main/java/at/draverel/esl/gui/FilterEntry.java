/*
 * Holds one filter choice: a display name, the table column it applies to, and an on/off flag,
 * which is the only field that can change after construction.
 */
package at.draverel.esl.gui;

public class FilterEntry {

    private final String name;
    private final int columnIndex;
    private boolean enabled;

    public FilterEntry(String name, int columnIndex, boolean enabled) {
        super();
        this.name = name;
        this.columnIndex = columnIndex;
        this.enabled = enabled;
    }

    public String getName() {
        return name;
    }

    public int getColumnIndex() {
        return columnIndex;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
