/*
 * Builds the list of all known label types from the values of the default label type mapping. Each
 * distinct type appears once, and UNKNOWN is excluded.
 */
package at.draverel.esl.type.wrapper.list;

import at.draverel.esl.core.DefaultLabelTypeMapping;
import at.draverel.esl.core.labeltype.LabelType;
import at.draverel.esl.type.wrapper.element.ESLLabelType;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.LinkedHashSet;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@SuppressWarnings("unused")
@XmlType(name = "LabelTypeList")
@XmlRootElement(name = "LabelTypeList")
public class ESLLabelTypeList {

    @XmlElement(name = "LabelType", required = true)
    public List<ESLLabelType> List;

    /**
     * The example is the real, full list of label types.
     */
    public static ESLLabelTypeList newExample() {
        return allLabelTypes();
    }

    public static ESLLabelTypeList allLabelTypes() {
        ESLLabelTypeList labelTypeList = new ESLLabelTypeList();
        labelTypeList.List = Lists.newArrayList();
        // Several mapping keys can share one label type; the linked set keeps only the first
        // occurrence and preserves the order of the mapping's values.
        LinkedHashSet<LabelType> labelTypes = Sets.newLinkedHashSet(DefaultLabelTypeMapping.INSTANCE.getMapping().values());
        for (LabelType labelType : labelTypes) {
            // UNKNOWN is skipped so that only concrete label types are returned.
            if (labelType != LabelType.UNKNOWN) {
                labelTypeList.List.add(ESLLabelType.fromLabelType(labelType));
            }
        }
        return labelTypeList;
    }

}
