/*
 * Describes an animation task within a task order. On top of the common ESLTask attributes it adds
 * a target page, a preload flag and a list of ESLImage elements. newExample returns an instance
 * with sample identifiers, low priority and page 2 that can serve as a template.
 */
package at.draverel.esl.type.wrapper.task;

import at.draverel.esl.type.wrapper.type.ESLImage;
import at.draverel.esl.updatetask.TaskPriority;

import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "AnimationTask")
@XmlRootElement(name = "AnimationTask")
public class ESLAnimationTask extends ESLTask {

    @XmlAttribute
    public Integer Page;

    @XmlAttribute
    public Boolean Preload;

    /**
     * Each image is written as its own repeated Image element directly under the task, with no
     * enclosing list element.
     */
    @XmlElements({
            @XmlElement(name = "Image", type = ESLImage.class, required = true)
    })
    public List<ESLImage> Image;


    public static ESLAnimationTask newExample() {
        ESLAnimationTask eslAnimationTask = new ESLAnimationTask();

        eslAnimationTask.LabelId = "B1001C4A";
        eslAnimationTask.ExternalId = 4711L;
        eslAnimationTask.TaskPriority = at.draverel.esl.updatetask.TaskPriority.LOW;
        eslAnimationTask.Page = 2;
        eslAnimationTask.Preload = false;

        return eslAnimationTask;
    }

}
