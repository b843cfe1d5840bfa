/*
 * Bundles a rendered image with the template task, record source and optional template name that
 * produced it. The label id, page, preload flag, external id and template source are read through
 * from the task on each call rather than stored here.
 */
package at.draverel.esl.type;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.Page;
import at.draverel.esl.tasks.TemplateTask;
import at.draverel.esl.template.TemplateSource;

import java.awt.image.BufferedImage;

import javax.xml.transform.Source;

public class ImageRenderingResult {

    /**
     * Backs the label id, page, preload flag, external id and template source getters.
     */
    private final TemplateTask templateTask;
    private final Source recordSource;
    private final BufferedImage image;
    private final String templateName;

    public ImageRenderingResult(TemplateTask templateTask, Source recordSource, BufferedImage image,
                                String templateName) {
        this.templateTask = templateTask;
        this.recordSource = recordSource;
        this.image = image;
        this.templateName = templateName;
    }

    public LabelId getLabelId() {
        return templateTask.getLabelId();
    }

    public Page getPage() {
        return templateTask.getPage();
    }

    public boolean isPreload() {
        return templateTask.isPreload();
    }

    public long getExternalId() {
        return templateTask.getExternalId();
    }

    public TemplateSource getTemplateSource() {
        return templateTask.getTemplateSource();
    }

    public Source getRecordSource() {
        return recordSource;
    }

    public BufferedImage getImage() {
        return image;
    }

    public String getTemplateName() {
        return templateName;
    }

    /**
     * Only a null name counts as absent, so an empty string still reports true.
     */
    public boolean hasTemplateName() {
        return templateName != null;
    }
}
