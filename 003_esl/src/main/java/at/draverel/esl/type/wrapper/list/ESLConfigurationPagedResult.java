/*
 * Wraps one page of configurations as the XML type ConfigurationPagedResult, with the paging
 * fields from ESLPagedResult and the entries as Configuration elements.
 */
package at.draverel.esl.type.wrapper.list;

import at.draverel.esl.type.wrapper.element.ESLConfiguration;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "ConfigurationPagedResult")
@XmlRootElement(name = "ConfigurationPagedResult")
public class ESLConfigurationPagedResult extends ESLPagedResult {

    @XmlElement(name = "Configuration", required = true)
    public List<ESLConfiguration> List;

    /**
     * Passes this subclass and one sample configuration to ESLPagedResult.newExample.
     */
    public static ESLConfigurationPagedResult newExample() {
        return ESLPagedResult.newExample(ESLConfigurationPagedResult.class, ESLConfiguration.newExample());
    }
}
