/*
 * Describes a label type in serializable form: page count, registration and reset pages, display
 * size, colours, rotation and the numeric codes that identify the type. fromLabelId resolves a
 * label's type through the shared default mapping and then delegates to fromLabelType, which does
 * all the copying.
 */
package at.draverel.esl.type.wrapper.element;

import at.draverel.esl.core.DefaultLabelTypeMapping;
import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.labeltype.LabelType;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "LabelType")
@XmlRootElement(name = "LabelType")
public class ESLLabelType {

    /**
     * The singleton mapping that fromLabelId uses to find the type for a label id.
     */
    private static final DefaultLabelTypeMapping mapping = DefaultLabelTypeMapping.INSTANCE;

    @XmlElement(required = true)
    public String Name;
    public int PageCount;
    public int RegistrationPage;
    public int ResetPage;
    public int DisplayWidth;
    public int DisplayHeight;
    public String DisplayColors;
    public int Orientation;
    /**
     * Each code is serialized as its own repeated Code element.
     */
    @XmlElement(name = "Code")
    public List<String> labelCodes;

    public static ESLLabelType fromLabelId(LabelId labelId) {
        final LabelType type = mapping.getTypeForLabelId(labelId.getId());
        return fromLabelType(type);
    }

    public static ESLLabelType fromLabelType(LabelType labelType) {
        ESLLabelType esl = new ESLLabelType();
        esl.Name = labelType.getName();
        // Uses the available page count, and stores registration and reset pages by their page
        // index.
        esl.PageCount = labelType.getAvailablePageCount();
        esl.RegistrationPage = labelType.getRegistrationPage().getPageIndex();
        esl.ResetPage = labelType.getResetPage().getPageIndex();
        esl.DisplayWidth = labelType.getDisplayWidth();
        esl.DisplayHeight = labelType.getDisplayHeight();
        esl.DisplayColors = labelType.getDisplayColors().name();
        esl.Orientation = labelType.getImageRotation();
        // Each code is turned into uppercase hexadecimal, e.g. 171 becomes "AB"; newArrayList
        // copies the lazy transformed view into a standalone list.
        esl.labelCodes = Lists.newArrayList(Collections2.transform(DefaultLabelTypeMapping.getCodesForType(labelType), new Function<Integer, String>() {
            @Override
            public String apply(Integer aInt) {
                return Integer.toHexString(aInt).toUpperCase();
            }
        }));
        return esl;
    }

    public static ESLLabelType newExample() {
        return fromLabelType(LabelType.BATTERY_270);
    }
}
