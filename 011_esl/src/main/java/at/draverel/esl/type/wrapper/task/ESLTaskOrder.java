/*
 * Groups a list of tasks under one TaskOrder element with an optional title and external id. The
 * task list is polymorphic: each ESLTask subclass appears under its own element name. JAXB uses
 * that name to choose the class when reading, and the object's class to choose the name when
 * writing. newExample assembles a sample order from the subclasses' own sample factories.
 */
package at.draverel.esl.type.wrapper.task;

import at.draverel.toolkit.InitializationException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(
        name = "TaskOrder"
)
@XmlRootElement(
        name = "TaskOrder"
)
public class ESLTaskOrder {

    /**
     * A null list produces no task elements; list order is the element order in the XML.
     */
    @XmlElements({
            @XmlElement(name = "SwitchPageTask", type = ESLSwitchPageTask.class),
            @XmlElement(name = "ResetTask", type = ESLResetTask.class),
            @XmlElement(name = "PingTask", type = ESLPingTask.class),
            @XmlElement(name = "RefreshTask", type = ESLRefreshTask.class),
            @XmlElement(name = "ImageTask", type = ESLImageTask.class),
            @XmlElement(name = "TemplateTask", type = ESLTemplateTask.class),
            @XmlElement(name = "FlashingTask", type = ESLFlashingTask.class),
            @XmlElement(name = "FirmwareTask", type = ESLFirmwareTask.class),
            @XmlElement(name = "RebootTask", type = ESLRebootTask.class),
            @XmlElement(name = "NDEFTask", type = ESLNDEFTask.class)
    })
    public List<ESLTask> Task;
    @XmlAttribute
    public String Title;
    @XmlAttribute
    public Long ExternalId;

    /**
     * Static factory to generate an EslTaskOrder with some Sample Data.
     *
     * @return {@link ESLTaskOrder}
     * @throws IOException
     * @throws InitializationException
     */
    public static ESLTaskOrder newExample() throws IOException, InitializationException {
        ESLTaskOrder order = new ESLTaskOrder();
        order.Title = "Perform some example tasks";
        // The list must be created before adding, since the field starts null.
        order.Task = new ArrayList<>();
        order.Task.add(ESLImageTask.newExample());
        order.Task.add(ESLRefreshTask.newExample());
        order.Task.add(ESLResetTask.newExample());
        order.Task.add(ESLSwitchPageTask.newExample());
        order.Task.add(ESLPingTask.newExample());
        order.Task.add(ESLTemplateTask.newExample());
        // ESLFlashingTask.newExample declares InitializationException, which is passed on to the
        // caller.
        order.Task.add(ESLFlashingTask.newExample());
        order.Task.add(ESLNDEFTask.newExample());


        return order;
    }


}
