/*
 * Turns a ServiceStatus into a ServiceStatus element: the service name as an attribute and one
 * Property element for each key/value pair of its property map.
 */
package at.draverel.esl.type.wrapper.element;

import at.draverel.esl.core.ServiceStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "ServiceStatus")
@XmlRootElement(name = "ServiceStatus")
public class ESLServiceStatus
{
    @XmlAttribute(required = true)
    public String ServiceName;

    @XmlElement(name = "Property", required = true)
    public List<ESLServiceStatusProperty> Property;

    public static ESLServiceStatus fromServiceStatus(ServiceStatus serviceStatus)
    {
        Map<String,String> properties = serviceStatus.getProperties();
        ESLServiceStatus paramRet = new ESLServiceStatus();
        paramRet.ServiceName = serviceStatus.getServiceName();
        // The list is sized to the map. An empty map gives an empty list, and the Property entries
        // follow the map's iteration order.
        paramRet.Property = new ArrayList<>(properties.size());

        for (Map.Entry<String,String> entry : properties.entrySet())
        {
            ESLServiceStatusProperty statusProperty = new ESLServiceStatusProperty();
            statusProperty.Key = entry.getKey();
            statusProperty.Value = entry.getValue();
            paramRet.Property.add(statusProperty);
        }

        return paramRet;
    }

}
