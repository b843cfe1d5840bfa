/*
 * Holds one row of the options table: its tree path, the option shown (or null for a group
 * header), its display name, its id and whether the row is shown. The model counts and indexes
 * rows by the visible flag, and the renderer's collapse button changes that flag.
 */
package at.draverel.toolkit.gui.options;

import at.draverel.toolkit.gui.DisplayableOption;
import at.draverel.toolkit.tree.Path;

public class OptionsTableEntry implements Comparable<OptionsTableEntry> {

    private Path path;

    private DisplayableOption displayableOption;

    private String presentationName;

    /**
     * New rows start visible. Only header collapse and expand change this.
     */
    private boolean visible;

    private String id;

    public OptionsTableEntry(Path path, DisplayableOption displayableOption, String presentationName, String id) {
        this.path = path;
        this.displayableOption = displayableOption;
        this.presentationName = presentationName;
        this.id = id;
        this.visible = true;
    }

    public Path getPath() {
        return path;
    }

    public String getId() {
        return id;
    }

    public DisplayableOption getDisplayableOption() {
        return displayableOption;
    }

    public String getPresentationName() {
        return presentationName;
    }

    @Override
    public int compareTo(OptionsTableEntry optionsTableEntry) {
        return path.compareTo(optionsTableEntry.path);
    }

    /**
     * A row without an option is a group header that can be collapsed.
     */
    public boolean isHeader() {
        return (displayableOption == null);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

}
