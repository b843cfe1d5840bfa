/*
 * Builds flat JAXB-annotated label data entries holding a label id string, a numeric data id, a
 * data type name and an optional value. One factory copies a stored LabelDetail record, while the
 * others combine a LabelId with a counter, sensor or config and fix DataType to the matching
 * LabelDetailType name. A paged wrapper converts a whole query result at once.
 */
package at.draverel.esl.custom.jersey.advanced.type;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.persistence.query.QueryResult;
import at.draverel.esl.persistence.record.LabelDetail;
import at.draverel.esl.type.LabelDetailType;
import at.draverel.esl.type.wrapper.ESLWrapper;
import at.draverel.esl.type.wrapper.MappingException;
import at.draverel.esl.updatetask.LabelConfig;
import at.draverel.esl.updatetask.LabelCounter;
import at.draverel.esl.updatetask.LabelSensor;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "LabelData")
@XmlRootElement(name = "LabelData")
public class ESLLabelData {

    /**
     * LabelId, DataId and DataType are required elements, but Value is optional because query and
     * get entries carry none.
     */
    @XmlElement(required = true)
    public String LabelId;

    @XmlElement(required = true)
    public Integer DataId;

    @XmlElement(required = true)
    public String DataType;

    @XmlElement
    public Integer Value;


    /**
     * Hands the record class, this wrapper class and the paged result class to
     * ESLWrapper.wrapPaged; a MappingException passes to the caller.
     */
    public static ESLLabelDataPagedResult wrap(QueryResult<LabelDetail> queryResult) throws MappingException {
        return ESLWrapper.wrapPaged(queryResult, LabelDetail.class, ESLLabelData.class, ESLLabelDataPagedResult.class);
    }


    public static ESLLabelData fromLabelDetail(LabelDetail labelData) {
        ESLLabelData wrapper = new ESLLabelData();
        wrapper.LabelId = labelData.getLabelIdString();
        wrapper.DataId = labelData.getDataId();
        // Stores the enum name, so a QUERY_SENSOR type serialises as the string "QUERY_SENSOR".
        wrapper.DataType = labelData.getType().name();
        wrapper.Value = labelData.getValue();

        return wrapper;
    }

    public static ESLLabelData fromLabelCounter(LabelId labelId, LabelCounter tag) {
        ESLLabelData wrapper = new ESLLabelData();
        wrapper.LabelId = labelId.getLabelIdString();
        wrapper.DataId = tag.getCounterId();
        wrapper.DataType = LabelDetailType.QUERY_COUNTER.name();
        // Value stays null for counter, sensor and get-config entries.
        wrapper.Value = null;

        return wrapper;
    }

    public static ESLLabelData fromLabelSensor(LabelId labelId, LabelSensor sensor) {
        ESLLabelData wrapper = new ESLLabelData();
        wrapper.LabelId = labelId.getLabelIdString();
        wrapper.DataId = sensor.getSensorId();
        wrapper.DataType = LabelDetailType.QUERY_SENSOR.name();
        wrapper.Value = null;

        return wrapper;
    }

    public static ESLLabelData fromLabelConfig(LabelId labelId, LabelConfig config) {
        ESLLabelData wrapper = new ESLLabelData();
        wrapper.LabelId = labelId.getLabelIdString();
        wrapper.DataId = config.getConfigId();
        wrapper.DataType = LabelDetailType.GET_CONFIG.name();
        wrapper.Value = null;

        return wrapper;
    }

    /**
     * Unlike fromLabelConfig, this keeps the caller's value, which may be null, and tags the entry
     * SET_CONFIG.
     */
    public static ESLLabelData fromSetConfig(LabelId labelId, LabelConfig config, Integer value) {
        ESLLabelData wrapper = new ESLLabelData();
        wrapper.LabelId = labelId.getLabelIdString();
        wrapper.DataId = config.getConfigId();
        wrapper.DataType = LabelDetailType.SET_CONFIG.name();
        wrapper.Value = value;

        return wrapper;
    }


    /**
     * Returns a fixed sample: a counter query with DataId 1 and Value 5.
     */
    public static ESLLabelData newExample() {
        ESLLabelData example = new ESLLabelData();
        example.LabelId = "B1001C4A";
        example.DataId = 1;
        example.DataType = LabelDetailType.QUERY_COUNTER.name();
        example.Value = 5;

        return example;
    }

}
