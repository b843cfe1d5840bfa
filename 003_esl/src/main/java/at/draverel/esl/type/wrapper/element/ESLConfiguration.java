/*
 * Maps a configuration entry between the persistence Configuration record and an XML element whose
 * key, type, default value and current value are all attributes. Both wrap overloads go through
 * ESLWrapper, which calls fromConfiguration by reflection: one handles a single record and one a
 * paged query result. toConfiguration rebuilds the record from the bound attributes.
 */
package at.draverel.esl.type.wrapper.element;

import at.draverel.esl.persistence.query.QueryResult;
import at.draverel.esl.persistence.record.Configuration;
import at.draverel.esl.type.BasicType;
import at.draverel.esl.type.wrapper.ESLWrapper;
import at.draverel.esl.type.wrapper.MappingException;
import at.draverel.esl.type.wrapper.list.ESLConfigurationPagedResult;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "Configuration")
@XmlRootElement(name = "Configuration")
public class ESLConfiguration {

    public static ESLConfiguration wrap(Configuration configuration) throws MappingException {
        // Reflection here fails as MappingException, unlike a direct fromConfiguration call.
        return ESLWrapper.wrap(configuration, Configuration.class, ESLConfiguration.class);
    }

    public static ESLConfigurationPagedResult wrap(QueryResult<Configuration> queryResult) throws MappingException {
        return ESLWrapper.wrapPaged(queryResult, Configuration.class, ESLConfiguration.class, ESLConfigurationPagedResult.class);
    }

    public static ESLConfiguration fromConfiguration(Configuration configuration) {
        ESLConfiguration wrapper = new ESLConfiguration();
        wrapper.Key = configuration.getKey();
        wrapper.Type = configuration.getType();
        wrapper.DefaultValue = configuration.getDefaultValue();
        wrapper.Value = configuration.getValue();
        return wrapper;
    }

    public static ESLConfiguration newExample() {
        ESLConfiguration example = new ESLConfiguration();
        example.Key = "transmissionRetriesCount";
        example.Type = BasicType.INTEGER;
        example.DefaultValue = "5";
        example.Value = "3";
        return example;
    }

    /**
     * Key must be present in incoming XML; the other attributes may be absent and then stay null.
     */
    @XmlAttribute(required = true)
    public String Key;
    @XmlAttribute
    public BasicType Type;
    @XmlAttribute
    public String DefaultValue;
    @XmlAttribute
    public String Value;

    public Configuration toConfiguration() {
        // No check is made here, so a missing Type, DefaultValue or Value reaches the record as
        // null.
        return new Configuration(Key, Type, DefaultValue, Value);
    }

}
