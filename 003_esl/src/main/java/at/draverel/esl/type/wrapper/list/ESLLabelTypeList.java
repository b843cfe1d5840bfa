/*
 * Lists label types as the XML type LabelTypeList, built from the default label type mapping
 * rather than from caller input.
 */
package at.draverel.esl.type.wrapper.list;

import at.draverel.esl.core.DefaultLabelTypeMapping;
import at.draverel.esl.core.labeltype.LabelType;
import at.draverel.esl.type.wrapper.element.ESLLabelType;

import com.google.common.collect.Lists;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "LabelTypeList")
@XmlRootElement(name = "LabelTypeList")
public class ESLLabelTypeList {

    @XmlElement(name = "LabelType", required = true)
    public List<ESLLabelType> List;

    public static ESLLabelTypeList newExample() {
        // The example is the full real list, not sample data.
        return allLabelTypes();
    }

    public static ESLLabelTypeList allLabelTypes() {
        final ESLLabelTypeList list = new ESLLabelTypeList();
        list.List = Lists.newArrayList();
        // The order follows the iteration order of the mapping's values, and each entry is
        // converted with ESLLabelType.fromLabelType.
        for (LabelType labelType : DefaultLabelTypeMapping.INSTANCE.getMapping().values()) {
            list.List.add(ESLLabelType.fromLabelType(labelType));
        }
        return list;
    }
}
