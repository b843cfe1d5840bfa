/*
 * Describes a font that is either backed by a file or, when no file is set, treated as a system
 * font. Static helpers give the per-role dataset permissions and turn a collection of fonts into a
 * sorted, de-duplicated set of names. Equality and hash code rest only on the font name, so two
 * records with the same name but different files or families count as equal.
 */
package at.draverel.esl.persistence.record;

import at.draverel.esl.authentication.DatasetPermissions;
import at.draverel.esl.authentication.NoPermissions;
import at.draverel.esl.authentication.QueryPermissions;
import at.draverel.esl.persistence.annotation.Displayable;
import at.draverel.esl.persistence.annotation.Serialize;
import at.draverel.toolkit.authentication.Role;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class FontRecord extends BaseRecord {

    /**
     * Matches file names ending in .ttf or .otf in all-lower or all-upper case only, so a name
     * such as "Font.Ttf" does not match.
     */
    public static final String PATTERN = ".+\\.(ttf|TTF|otf|OTF)";

    private Long id;
    private File fontFile;
    private String fontName;
    private String fontFamily;

    /**
     * A fresh map on each call; every role except NONE may only query fonts, and NONE gets no
     * permissions.
     */
    public static Map<Role, DatasetPermissions> getDatasetPermissions() {
        Map<Role, DatasetPermissions> datasetPermissions = new HashMap<>();
        datasetPermissions.put(Role.SYSTEM, QueryPermissions.INSTANCE);
        datasetPermissions.put(Role.ADMIN, QueryPermissions.INSTANCE);
        datasetPermissions.put(Role.USER, QueryPermissions.INSTANCE);
        datasetPermissions.put(Role.READONLY, QueryPermissions.INSTANCE);
        datasetPermissions.put(Role.NONE, NoPermissions.INSTANCE);
        return datasetPermissions;
    }

    /**
     * Collects into a TreeSet, so names come back in natural String order and duplicates collapse,
     * e.g. fonts named "B", "A", "B" give [A, B]; a font with a null name makes the TreeSet throw
     * NullPointerException.
     */
    public static SortedSet<String> toStrings(Collection<FontRecord> fonts) {
        return Sets.newTreeSet(Iterables.transform(fonts, new Function<FontRecord, String>() {
            @Override
            public String apply(FontRecord template) {
                return template.getName();
            }
        }));
    }

    public FontRecord() {
    }

    /**
     * Passing a null file makes this record a system font, as isSystemFont derives that from the
     * file alone.
     */
    public FontRecord(long id, String fontName, File fontFile, String fontFamily) {
        this.id = id;
        this.fontName = fontName;
        this.fontFile = fontFile;
        this.fontFamily = fontFamily;
    }

    @Serialize
    @Displayable(name = "Font file", width = 5)
    public String getFontFilename() {
        // System fonts yield an empty string; otherwise only the last path element is returned,
        // e.g. /fonts/Arial.ttf gives Arial.ttf.
        return fontFile != null ? fontFile.getName() : "";
    }

    @Serialize
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Serialize
    @Displayable(name = "Font family", width = 5)
    public String getFontFamily() {
        return fontFamily;
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    @Serialize
    @Displayable(name = "Font name", width = 5)
    public String getIdentifier() {
        return fontName;
    }

    public void setIdentifier(String identifier) {
        this.fontName = identifier;
    }

    @Serialize
    @Displayable(name = "System font", width = 2)
    public boolean isSystemFont() {
        // No separate flag is stored, so this can never disagree with the file field.
        return fontFile == null;
    }

    /**
     * Returns the same field as getIdentifier; toStrings sorts on this value.
     */
    public String getName() {
        return fontName;
    }

    public File getFontFile() {
        return fontFile;
    }

    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }
        if (object == this) {
            return true;
        }
        // Exact class comparison instead of instanceof, so an instance of a subclass is never
        // equal to a plain FontRecord.
        if (object.getClass() != this.getClass()) {
            return false;
        }

        FontRecord otherRecord = (FontRecord) object;

        return new EqualsBuilder().append(this.getIdentifier(), otherRecord.getIdentifier()).isEquals();
    }

    @Override
    public int hashCode() {
        // Uses the same single field as equals, so equal records always share a hash; 13 and 37
        // are the odd seed and multiplier the builder requires.
        return new HashCodeBuilder(13, 37).append(this.getIdentifier()).toHashCode();
    }

}
