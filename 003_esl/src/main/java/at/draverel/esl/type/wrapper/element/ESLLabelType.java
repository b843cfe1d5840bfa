/*
 * Describes a label type as an XML LabelType element: its name, page count, registration and reset
 * pages, display size and colour mode. fromLabelId first resolves the type through the shared
 * label type mapping and then calls fromLabelType. That method also lists every numeric code
 * mapped to the type as an uppercase hex string.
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
public class ESLLabelType
{
    /**
     * The shared instance is used only to look up a type by label id; the codes come from the
     * static getCodesForType.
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

    /**
     * Each code becomes its own repeated Code element.
     */
    @XmlElement(name = "Code" )
    public List<String> labelCodes;

    public static ESLLabelType fromLabelId(LabelId labelId)
    {
        LabelType labelType = mapping.getTypeForLabelId(labelId.getId());
        return fromLabelType(labelType);
    }

    public static ESLLabelType fromLabelType(LabelType labelType)
    {
        ESLLabelType paramRet = new ESLLabelType();
        paramRet.Name = labelType.getName();
        paramRet.PageCount = labelType.getAvailablePageCount();
        paramRet.RegistrationPage = labelType.getRegistrationPage().getPageIndex();
        paramRet.ResetPage = labelType.getResetPage().getPageIndex();
        paramRet.DisplayWidth = labelType.getDisplayWidth();
        paramRet.DisplayHeight = labelType.getDisplayHeight();
        // The colour mode is written as the enum constant's name.
        paramRet.DisplayColors = labelType.getDisplayColors().name();
        // Collections2.transform returns a lazy view, and copying it into a new list fixes the
        // strings when the wrapper is built. For example, code 255 gives "ff" and then "FF". A
        // negative code would give eight hex digits, because toHexString treats the int as
        // unsigned.
        paramRet.labelCodes = Lists.newArrayList(Collections2.transform(DefaultLabelTypeMapping.getCodesForType(labelType), new Function<Integer,String>()
        {
            @Override
            public String apply(Integer integer)
            {
                return Integer.toHexString(integer).toUpperCase();
            }
        }));
        return paramRet;
    }

    public static ESLLabelType newExample()
    {
        return fromLabelType(LabelType.BATTERY_270);
    }
}
