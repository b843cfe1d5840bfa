/*
 * Lists the templates whose XML file under the configured template path is missing or cannot be
 * parsed. Each call reloads the dataset, then tries to parse each template's file. Failures are
 * logged as warnings and collected, and templates that parse are left out. The result is a
 * read-only list in the dataset's order.
 */
package at.draverel.esl.persistence.query;

import at.draverel.esl.configuration.Config;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.Dataset;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.record.Template;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;
import at.draverel.toolkit.xml.XMLToolkit;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InvalidTemplatesQuery extends DefaultDatasetQuery<Template, Void> {
    static ESLLogger logger = ESLLogger.getLogger(InvalidTemplatesQuery.class);
    /**
     * One toolkit instance is reused for every template check this query makes.
     */
    private final XMLToolkit xmlToolkit = new XMLToolkit();

    public InvalidTemplatesQuery(final Dataset<Template> dataset) throws InitializationException {
        super(dataset, "template/invalid", Void.class);
    }

    @Override
    protected List<Template> getRecords(QueryRestriction<Void> queryRestriction, Transaction<?> transaction) throws DatasetException {
        final List<Template> invalidTemplates = new ArrayList<>();
        // reload runs before queryAll, so the scan covers the records as freshly reloaded.
        dataset.reload(transaction);
        for(Template template : this.dataset.queryAll(transaction)) {
            try {
                // The file name is resolved against Config.getTemplatePath(), so the same record
                // can pass or fail depending on that path.
                File templateFile = new File(Config.getTemplatePath(), template.getTemplateFilename());
                // Parsing is the validity test, and the returned document root is discarded.
                xmlToolkit.getDocumentRootFromFile(templateFile);
            } catch (SerializeException exc) {
                logger.warn("Template %s invalid", template.getName());
                logger.logExceptionIfDebugEnabled(exc);
                invalidTemplates.add(template);
            } catch (FileNotFoundException exc) {
                logger.warn("Template %s not found", template.getName());
                invalidTemplates.add(template);
            }
        }
        // The list is wrapped read-only before DefaultQuery pages it.
        return Collections.unmodifiableList(invalidTemplates);
    }
}
