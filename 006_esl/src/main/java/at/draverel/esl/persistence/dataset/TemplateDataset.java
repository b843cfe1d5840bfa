/*
 * Keeps an in-memory list of Template records, built by scanning the configured template directory
 * for files ending in the xsl extension. The constructor fills the list once through reload, and
 * each later reload rescans the directory, swaps the list contents under the instance lock and
 * notifies listeners with the new records. queryAll and getRecordCount read the same list under
 * that lock, so readers always see either the old or the new set, never a mix.
 */
package at.draverel.esl.persistence.dataset;

import at.draverel.esl.authentication.DatasetPermissions;
import at.draverel.esl.configuration.Config;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.record.AbstractDataset;
import at.draverel.esl.persistence.record.Template;
import at.draverel.toolkit.Abortable;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.authentication.Role;
import at.draverel.toolkit.authentication.UserId;
import at.draverel.toolkit.log.ESLLogger;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;

public class TemplateDataset extends AbstractDataset<Template> {

    static ESLLogger logger = ESLLogger.getLogger(TemplateDataset.class);

    /**
     * Compared with equals against the extension without its dot, so the match is case-sensitive:
     * "a.xsl" is picked up, "a.XSL" is not.
     */
    public static final String TEMPLATE_EXTENSION = "xsl";

    /**
     * Shared with reload; it is only ever cleared and refilled in place, never reassigned, and
     * every access goes through the instance lock.
     */
    private List<Template> templates = new ArrayList<Template>();

    public TemplateDataset(Map<Role, DatasetPermissions> datasetPermissions) throws DatasetException, InitializationException {
        super(Template.class, datasetPermissions);
        // Runs the scan at construction with no transaction, so the list is ready before the first
        // query; a missing directory leaves it empty rather than failing.
        reload(NoTransaction.<Void>get());
    }

    @Override
    public Template queryById(long id, Transaction<?> transaction) throws DatasetException {
        throw new DatasetException("Query by ID not implemented");
    }

    @Override
    public synchronized List<Template> queryAll(Transaction<?> transaction) throws DatasetException {
        // Copying under the lock lets callers iterate while a reload replaces the contents, and
        // the unmodifiable wrapper keeps them from editing the copy.
        return Collections.unmodifiableList(new ArrayList<Template>(templates));
    }

    public synchronized int getRecordCount(Transaction<?> transaction) {
        return templates.size();
    }

    @Override
    public void store(Collection<Template> records, UserId permissionsToCheck, Transaction<?> transaction) {
    }

    @Override
    public void delete(Collection<Template> records, UserId permissionsToCheck, Transaction<?> transaction) {
    }

    @Override
    public Abortable reload(Transaction<?> transaction) throws DatasetException {
        logger.debug("Reloading templates");

        final File directory = new File(Config.getTemplatePath());
        final FileFilter fileFilter = new FileFilter() {
            @Override
            public boolean accept(File file) {
                return FilenameUtils.getExtension(file.getAbsolutePath()).equals(TEMPLATE_EXTENSION);
            }
        };

        // IDs are positions in the listFiles result, 0, 1, 2 and so on, and that order is not
        // guaranteed, so after a reload the same ID may name a different file.
        long templateId = 0L;
        // Built outside the lock so the directory scan does not block readers; it shadows the
        // field.
        List<Template> templates = new ArrayList<Template>();

        if (directory.exists() && directory.isDirectory()) {
            for (final File templateFile : directory.listFiles(fileFilter)) {
                final Template template = new Template(templateId++, templateFile.getName());
                templates.add(template);
            }
        } else {
            logger.warn("Template directory '%s' not found", directory.getAbsolutePath());
        }

        // Clear and refill happen in one synchronized block, so queryAll cannot see an empty or
        // half-filled list.
        synchronized (this) {
            this.templates.clear();
            this.templates.addAll(templates);
        }

        // Listeners receive the freshly built list, after the lock is released.
        notifyRecordsModified(templates, transaction);

        return Abortable.DO_NOTHING;
    }

    public void close() {

    }

}
