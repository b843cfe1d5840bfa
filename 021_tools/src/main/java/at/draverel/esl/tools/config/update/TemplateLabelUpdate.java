/*
 * Sends one XML template document to every given label for a fixed page, along with a preload
 * flag. The constructor substitutes a document holding only an empty root element when none is
 * given. generateTasks gives the same document, template source, page and flag to one
 * TemplateXMLTask per label, grouped into one LabelConfigurationUpdate.
 */
package at.draverel.esl.tools.config.update;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.Page;
import at.draverel.esl.processing.SimpleESLServerProcessing;
import at.draverel.esl.tasks.Task;
import at.draverel.esl.tasks.TemplateXMLTask;
import at.draverel.esl.template.DOMTemplateSource;
import at.draverel.esl.tools.config.LabelFilter;
import at.draverel.esl.tools.config.wizard.ExecutableUpdate;
import at.draverel.esl.tools.config.wizard.LabelConfigurationUpdate;
import at.draverel.esl.updatetask.TaskPriority;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.xml.XMLToolkit;

import java.util.ArrayList;
import java.util.Collection;

import org.w3c.dom.Document;

public class TemplateLabelUpdate extends AbstractLabelUpdate
{
    private final Page page;
    private final boolean preload;
    private final DOMTemplateSource templateSource;
    private final Document document;

    public TemplateLabelUpdate(final boolean proceedIfFailed, final Document document, final DOMTemplateSource templateSource,
                               final Page page,
                               final boolean preload) throws InitializationException
    {
        super(proceedIfFailed);
        // A null document is replaced, so tasks always receive a document; building the
        // replacement is what can throw InitializationException.
        this.document = document == null ? createEmptyDocument() : document;
        this.templateSource = templateSource;
        this.page = page;
        this.preload = preload;
    }

    private Document createEmptyDocument() throws InitializationException
    {
        final Document doc = new XMLToolkit().newDocument();
        // A DOM document needs a root element; the placeholder's root is named "empty" and has no
        // content.
        doc.appendChild(doc.createElement("empty"));
        return doc;
    }

    @Override
    public Collection<ExecutableUpdate> generateTasks(final Collection<LabelId> labels, final SimpleESLServerProcessing processing)
    {
        final Collection<Task> tasks = new ArrayList<>();
        for (final LabelId label : labels)
        {
            // Every task shares the same document object, template source, page and preload flag;
            // only the label differs.
            tasks.add(new TemplateXMLTask(label, TaskPriority.DEFAULT, 0, false, templateSource, document, page, preload));
        }
        final Collection<ExecutableUpdate> updates = new ArrayList<>();
        updates.add(new LabelConfigurationUpdate(toString(), tasks, IsProceedIfFailed()));
        return updates;
    }

    @Override
    public LabelFilter getLabelFilter()
    {
        return null;
    }

    public Page getPage()
    {
        return page;
    }

    public boolean isPreload()
    {
        return preload;
    }

    public DOMTemplateSource getTemplateSource()
    {
        return templateSource;
    }

    public Document getDocument()
    {
        return document;
    }

    @Override
    public String toString()
    {
        // page is dereferenced here, and generateTasks calls toString, so a null page makes both
        // throw. For index 2 the text is "Template update on page 2".
        return String.format("Template update on page %d", page.getPageIndex());
    }
}
