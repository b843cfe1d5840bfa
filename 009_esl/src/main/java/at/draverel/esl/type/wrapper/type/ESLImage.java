/*
 * JAXB-mapped Image element pairing an optional display duration attribute with image data as the
 * element body; newExample loads a bundled PNG from the classpath to build a sample document.
 */
package at.draverel.esl.type.wrapper.type;

import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

@XmlType(name = "Image")
@XmlRootElement(name = "Image")
public class ESLImage {
    /*
        Attributes
     */

    @XmlAttribute
    public Integer durationInSeconds = null;

    /*
        Values
     */

    @XmlValue
    public Image data = null;

    /*
        Create an example for/print a XML document
     */

    public static ESLImage newExample() throws IOException {
        final ESLImage example = new ESLImage();
        example.durationInSeconds = 200;
        // If the resource is missing the stream is null, ImageIO.read then throws
        // IllegalArgumentException, and try-with-resources skips closing it.
        try (InputStream in = ESLImage.class.getResourceAsStream("/examples/byte-checkered.png")) {
            // Returns null rather than throwing when no installed reader recognizes the format.
            example.data = ImageIO.read(in);
        }
        return example;
    }
}
