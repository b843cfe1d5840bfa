/*
 * Task that sends an image to a label, optionally for a given page and with a preload flag; the
 * picture itself travels inside the XML as the Image element.
 */
package at.draverel.esl.type.wrapper.task;

import at.draverel.esl.updatetask.TaskPriority;

import java.awt.Image;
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

	/**
	 * JAXB maps java.awt.Image to base64 binary data by default.
	 */
	@XmlElement(required = true)
	public Image Image;


	public static ESLImageTask newExample() throws IOException {
		ESLImageTask image = new ESLImageTask();
		image.LabelId = "B1001C4A";
		image.ExternalId = 4711L;
		image.TaskPriority = at.draverel.esl.updatetask.TaskPriority.NORMAL;
		image.Page = 3;
		image.Preload = true;
		// Try-with-resources closes the stream once the image is read; an IOException during
		// reading propagates to the caller.
		try (InputStream in = ESLImageTask.class.getResourceAsStream("/examples/byte-checkered.png")) {
			image.Image = ImageIO.read(in);
		}
		return image;
	}

}
