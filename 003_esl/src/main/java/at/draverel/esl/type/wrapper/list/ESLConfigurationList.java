/*
 * Carries an unpaged list of configurations as the XML type ConfigurationList, with each entry
 * written as a Configuration element; the required flag marks the list as mandatory in a generated
 * schema.
 */
package at.draverel.esl.type.wrapper.list;

import at.draverel.esl.type.wrapper.element.ESLConfiguration;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "ConfigurationList")
@XmlRootElement(name = "ConfigurationList")
public class ESLConfigurationList {

    @XmlElement(name = "Configuration", required = true)
    public List<ESLConfiguration> List;

    public static ESLConfigurationList newExample() {
        final ESLConfigurationList list = new ESLConfigurationList();
        // The example holds one sample configuration.
        list.List = new ArrayList<ESLConfiguration>();
        list.List.add(ESLConfiguration.newExample());
        return list;
    }
}
