package at.draverel.esl.tasks;

import static org.junit.Assert.assertEquals;

import at.draverel.esl.configuration.Config;
import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.Page;
import at.draverel.esl.core.labeltype.LabelType;
import at.draverel.esl.rendering.ConfigBasedImageRenderingEngineConfiguration;
import at.draverel.esl.template.DefaultImageRenderingEngine;
import at.draverel.esl.template.FileTemplateSource;
import at.draverel.esl.template.ImageRenderingEngineWrapper;
import at.draverel.esl.updatetask.TaskPriority;
import at.draverel.toolkit.xml.XMLToolkit;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;

import org.junit.Test;
import org.w3c.dom.Document;

public class TemplateTaskRenderingTest {

    /**
     * A template task is rendered as the server renders it: the record holds the label and the
     * task's document, the template turns it into an image of the label's display size.
     */
    @Test
    public void templateTaskIsRenderedForTheLabel() throws Exception {
        LabelId labelId = LabelId.fromString("B3001234");
        LabelType labelType = labelId.getLabelType();
        Document document = new XMLToolkit().getDocumentRootFromString("<Article><Width>40</Width></Article>").getOwnerDocument();
        File template = new File(getClass().getResource("/template/box.xsl").toURI());
        TemplateXMLTask task = new TemplateXMLTask(labelId, TaskPriority.NORMAL, 1, false, new FileTemplateSource(template), document, Page.PAGE_0, false);

        UpdateImageFactory factory = new UpdateImageFactory(new ImageRenderingEngineWrapper(
                new DefaultImageRenderingEngine(Config.isUseSecureTemplateProcessing()), new ConfigBasedImageRenderingEngineConfiguration()));
        BufferedImage image = factory.createImageFromTask(task);

        assertEquals(labelType.getDisplayWidth(), image.getWidth());
        assertEquals(labelType.getDisplayHeight(), image.getHeight());
        assertEquals(Color.BLACK.getRGB(), image.getRGB(39, 5));
        assertEquals(Color.WHITE.getRGB(), image.getRGB(40, 5));
    }
}
