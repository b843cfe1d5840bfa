/*
 * Read-only dataset of fonts from two sources: those ESLFontLoader reads from the configured fonts
 * directory, and those installed in the local graphics environment. The constructor only creates
 * the loader, and reload fills in the records. reload collects them into a set, replaces the
 * shared list under the object lock, sorts it by identifier and then announces the records.
 * queryAll and getRecordCount read the list under the same lock. Store and delete do nothing, and
 * lookup by ID throws.
 */
package at.draverel.esl.persistence.dataset;

import at.draverel.esl.authentication.DatasetPermissions;
import at.draverel.esl.configuration.Config;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.record.AbstractDataset;
import at.draverel.esl.persistence.record.FontRecord;
import at.draverel.toolkit.Abortable;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.authentication.Role;
import at.draverel.toolkit.authentication.UserId;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.text.ESLFontLoader;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Read-only dataset that lists the fonts from the fonts directory and the fonts installed on the system.
 */
public class FontDataset extends AbstractDataset<FontRecord> {

    static ESLLogger logger = ESLLogger.getLogger(FontDataset.class);

    public static final String TEMPLATE_EXTENSION = "xsl";

    private List<FontRecord> fontRecords = new ArrayList<>();
    /**
     * Bound to the fonts path read once at construction, so reload never sees a later change to
     * that setting.
     */
    private final ESLFontLoader fontLoader;

    public FontDataset(Map<Role, DatasetPermissions> datasetPermissions) throws DatasetException, InitializationException {
        super(FontRecord.class, datasetPermissions);
        fontLoader = new ESLFontLoader(new File(Config.getFontsPath()));
    }

    @Override
    public FontRecord queryById(long id, Transaction<?> transaction) throws DatasetException {
        throw new DatasetException("Query by ID not implemented");
    }

    @Override
    public synchronized List<FontRecord> queryAll(Transaction<?> transaction) throws DatasetException {
        return Collections.unmodifiableList(new ArrayList<>(fontRecords));
    }

    public synchronized int getRecordCount(Transaction<?> transaction) {
        return fontRecords.size();
    }

    @Override
    public void store(Collection<FontRecord> records, UserId user, Transaction<?> transaction) {
        return;
    }

    @Override
    public void delete(Collection<FontRecord> records, UserId user, Transaction<?> transaction) {
        return;
    }

    @Override
    public Abortable reload(Transaction<?> transaction) throws DatasetException {

        logger.debug("Reloading fonts");

        // Each entry pairs the font file on disk with the Font loaded from it.
        Map<File, Font> files = fontLoader.loadFonts();

        // Records first go into a set, whose iteration order is arbitrary, which is why the list
        // is sorted afterwards.
        Set<FontRecord> fonts = new HashSet<FontRecord>();
        // One counter runs across both sources, so directory fonts get the lower IDs. For example,
        // three loaded files take 0 to 2 and the first system font gets 3. Numbering starts over
        // on each reload.
        int currentFontId = 0;
        for (Map.Entry<File, Font> entry : files.entrySet()) {
            fonts.add(new FontRecord(currentFontId++, entry.getValue().getName(), entry.getKey(), entry.getValue().getFamily()));
        }

        try {
            GraphicsEnvironment environment = GraphicsEnvironment.getLocalGraphicsEnvironment();
            for (Font font : environment.getAllFonts()) {
                // Installed fonts have no file of their own, hence the null file.
                fonts.add(new FontRecord(currentFontId++, font.getName(), null, font.getFamily()));
            }
        }
        catch (Exception exc) {
            // A failure while listing installed fonts is only logged, so the fonts already
            // collected from the directory are still published.
            logger.warn("Error loading installed fonts: %s", exc.getMessage());
            logger.logExceptionIfDebugEnabled(exc);
        }

        synchronized (this) {
            fontRecords.clear();
            fontRecords.addAll(fonts);
            // The sort happens inside the same lock as the refill, so readers never see the
            // unsorted intermediate list.
            Collections.sort(this.fontRecords, new Comparator<FontRecord>() {

                @Override
                public int compare(FontRecord o1, FontRecord o2) {
                    return o1.getIdentifier().compareTo(o2.getIdentifier());
                }
            });
        }

        // Listeners receive the unsorted set, not the sorted list that queryAll returns.
        notifyRecordsModified(fonts, transaction);

        return Abortable.DO_NOTHING;
    }

    public void close() {
        return;
    }

}
