package at.draverel.esl.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

import javax.xml.transform.dom.DOMSource;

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

    /**
     * A vertical line in a field is drawn, as a horizontal one is.
     */
    @Test
    public void verticalLineInAFieldIsDrawn() throws Exception {
        assertEquals(Color.BLACK.getRGB(), render("/template/drawings.xsl").getRGB(5, 10));
    }

    /**
     * A label that follows a drawing in its field is still rendered.
     */
    @Test
    public void labelAfterADrawingIsRendered() throws Exception {
        BufferedImage image = render("/template/drawings.xsl");
        boolean textDrawn = false;
        for (int x = 20; x < 100; x++) {
            for (int y = 0; y < 18; y++) {
                textDrawn |= image.getRGB(x, y) == Color.BLACK.getRGB();
            }
        }
        assertTrue(textDrawn);
    }

    /**
     * A relatively placed nested field is framed below its parent's text, even when an absolutely
     * placed sibling comes first.
     */
    @Test
    public void relativeNestedFieldIsPlacedBelowItsParentsText() throws Exception {
        assertEquals(Color.BLACK.getRGB(), render("/template/nested.xsl").getRGB(40, 20));
    }

    /**
     * An alignment that the CSS gives a field reaches the text of the field nested in it: the
     * text stands in the right half only.
     */
    @Test
    public void cssAlignmentOfAFieldIsInheritedByItsNestedFieldsText() throws Exception {
        BufferedImage image = render("/template/inherited.xsl");
        boolean leftDrawn = false;
        boolean rightDrawn = false;
        for (int y = 0; y < 20; y++) {
            for (int x = 0; x < 100; x++) {
                boolean black = image.getRGB(x, y) == Color.BLACK.getRGB();
                leftDrawn |= black && x < 50;
                rightDrawn |= black && x >= 50;
            }
        }
        assertTrue(rightDrawn && !leftDrawn);
    }

    /**
     * A table without rows leaves its field empty.
     */
    @Test
    public void aTableWithoutRowsIsRenderedEmpty() throws Exception {
        assertEquals(Color.WHITE.getRGB(), render("/template/emptytable.xsl").getRGB(5, 5));
    }

    /**
     * A field with rounded corners and a max height ends below its text, as a square one does.
     */
    @Test
    public void roundedFieldTakesTheHeightOfItsText() throws Exception {
        BufferedImage image = render("/template/rounded.xsl");
        assertEquals(Color.WHITE.getRGB(), image.getRGB(50, 59));
    }

    private BufferedImage render(String templateResource) throws Exception {
        Document record = new XMLToolkit().getDocumentRootFromString("<Record/>").getOwnerDocument();
        String template = new File(getClass().getResource(templateResource).toURI()).getPath();
        return new DefaultImageRenderingEngine().renderImage(new DOMSource(record), template);
    }
}
