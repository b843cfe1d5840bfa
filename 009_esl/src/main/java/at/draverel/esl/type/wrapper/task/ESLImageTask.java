/*
 * A task that carries a whole image as a Base64 string in its required Image element, plus page,
 * preload and skip-on-equal-image attributes. newExample builds that string by reading a PNG from
 * the classpath into a BufferedImage and passing it to ImageSerializer.toBase64String.
 */
package at.draverel.esl.type.wrapper.task;

import at.draverel.esl.updatetask.TaskPriority;
import at.draverel.toolkit.image.ImageSerializer;
import at.draverel.toolkit.xml.SerializeException;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "ImageTask")
@XmlRootElement(name = "ImageTask")
public class ESLImageTask extends ESLTask {

    @XmlAttribute
    public Integer Page;

    @XmlAttribute
    public Boolean Preload;

    @XmlAttribute
    public Boolean SkipOnEqualImage;

    /**
     * The image is kept in text form so it can travel inside the XML document;
     * ImageSerializer.toBase64String produces this form from a BufferedImage.
     */
    @XmlElement(required = true)
    public String Image;

    public static ESLImageTask newExample() throws IOException, SerializeException {
        ESLImageTask eslImageTask = new ESLImageTask();

        eslImageTask.LabelId = "B1001C4A";
        eslImageTask.ExternalId = 4711L;
        eslImageTask.TaskPriority = at.draverel.esl.updatetask.TaskPriority.NORMAL;
        eslImageTask.Page = 3;
        eslImageTask.Preload = true;
        eslImageTask.SkipOnEqualImage = false;

        // try-with-resources closes the stream afterwards. If the resource is missing,
        // getResourceAsStream returns null and ImageIO.read then throws IllegalArgumentException.
        try (InputStream imageStream = ESLImageTask.class.getResourceAsStream("/examples/byte-checkered.png")) {
            BufferedImage bufferedImage = ImageIO.read(imageStream);
            eslImageTask.Image = ImageSerializer.toBase64String(bufferedImage);
        }

        return eslImageTask;
    }

}
