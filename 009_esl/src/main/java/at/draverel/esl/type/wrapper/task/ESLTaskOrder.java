/*
 * Root XML element for submitting a batch of tasks: a Title, ExternalId and CorrelationId for the
 * order, plus a list of mixed task elements. JAXB uses each child element's name to pick which
 * ESLTask subclass to create, so a new task type needs both a subclass and an entry in the
 * XmlElements list. newExample assembles one sample of most task kinds in a fixed order by calling
 * each subclass's newExample, and so passes on the IO, serialisation and initialisation exceptions
 * those builders can throw.
 */
package at.draverel.esl.type.wrapper.task;

import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.xml.SerializeException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "TaskOrder")
@XmlRootElement(name = "TaskOrder")
public class ESLTaskOrder {

    /**
     * Element names map one to one to classes. An element whose name is not listed here does not
     * become a task in the list, and tasks keep their document order.
     */
    @XmlElements({
            @XmlElement(name = "SwitchPageTask", type = ESLSwitchPageTask.class),
            @XmlElement(name = "ResetTask", type = ESLResetTask.class),
            @XmlElement(name = "PingTask", type = ESLPingTask.class),
            @XmlElement(name = "RefreshTask", type = ESLRefreshTask.class),
            @XmlElement(name = "ImageTask", type = ESLImageTask.class),
            @XmlElement(name = "AnimationTask", type = ESLAnimationTask.class),
            @XmlElement(name = "TemplateTask", type = ESLTemplateTask.class),
            @XmlElement(name = "FlashingTask", type = ESLFlashingTask.class),
            @XmlElement(name = "FirmwareTask", type = ESLFirmwareTask.class),
            @XmlElement(name = "RebootTask", type = ESLRebootTask.class),
            @XmlElement(name = "NDEFTask", type = ESLNDEFTask.class),
            @XmlElement(name = "ResetImageTask", type = ESLResetImageTask.class),
            @XmlElement(name = "RegistrationImageTask", type = ESLRegistrationImageTask.class),
            @XmlElement(name = "ForceChannelScanTask", type = ESLForceChannelScanTask.class),
            @XmlElement(name = "AuxPageTask", type = ESLAuxPageTask.class)
    })
    public List<ESLTask> Task;

    @XmlAttribute
    public String Title;

    @XmlAttribute
    public Long ExternalId;

    @XmlAttribute
    public String CorrelationId;

    /**
     * Builds a new list on each call. ESLImageTask.newExample reads a PNG from the classpath, so
     * this method fails if that resource cannot be read.
     */
    public static ESLTaskOrder newExample() throws IOException, InitializationException, SerializeException {
        ESLTaskOrder eslTaskOrder = new ESLTaskOrder();

        eslTaskOrder.Title = "Perform some example tasks";
        // The list starts empty and is filled in the order below, which is also the order the
        // tasks appear in when marshalled.
        eslTaskOrder.Task = new ArrayList<>();
        eslTaskOrder.Task.add(ESLAnimationTask.newExample());
        eslTaskOrder.Task.add(ESLImageTask.newExample());
        eslTaskOrder.Task.add(ESLRefreshTask.newExample());
        eslTaskOrder.Task.add(ESLResetTask.newExample());
        eslTaskOrder.Task.add(ESLSwitchPageTask.newExample());
        eslTaskOrder.Task.add(ESLPingTask.newExample());
        eslTaskOrder.Task.add(ESLTemplateTask.newExample());
        eslTaskOrder.Task.add(ESLFlashingTask.newExample());
        eslTaskOrder.Task.add(ESLNDEFTask.newExample());
        eslTaskOrder.Task.add(ESLResetImageTask.newExample());
        eslTaskOrder.Task.add(ESLRegistrationImageTask.newExample());
        eslTaskOrder.Task.add(ESLForceChannelScanTask.newExample());
        eslTaskOrder.Task.add(ESLAuxPageTask.newExample());

        return eslTaskOrder;
    }

}
