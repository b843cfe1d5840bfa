/*
 * Represents a tag as a Tag element whose text is the tag name. It converts a set of names into a
 * list of wrappers and back. The wrap overload passes a query result to ESLWrapper.
 */
package at.draverel.esl.type.wrapper.element;

import at.draverel.esl.persistence.query.QueryResult;
import at.draverel.esl.type.Tag;
import at.draverel.esl.type.wrapper.ESLWrapper;
import at.draverel.esl.type.wrapper.MappingException;
import at.draverel.esl.type.wrapper.list.ESLTagPagedResult;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

@XmlType(name = "Tag")
@XmlRootElement(name = "Tag")
public class ESLTag
{
    @XmlValue
    public String name;

    public static ESLTagPagedResult wrap(QueryResult<Tag> queryResult) throws MappingException
    {
        return ESLWrapper.wrapPaged(queryResult, Tag.class, ESLTag.class, ESLTagPagedResult.class);
    }


    public static ESLTag fromTag(Tag tag)
    {
        ESLTag paramRet = new ESLTag();
        paramRet.name = tag.getName();
        return paramRet;
    }

    public static ESLTag fromTag(String tag)
    {
        ESLTag paramRet = new ESLTag();
        paramRet.name = tag;
        return paramRet;
    }

    /**
     * List order follows the set's iteration order. A null set throws, because Guava's transform
     * rejects null.
     */
    public static List<ESLTag> fromTags(Set<String> tags)
    {
        return Lists.newArrayList(Iterables.transform(tags, new Function<String,ESLTag>()
        {
            @Override
            public ESLTag apply(String tag)
            {
                return fromTag(tag);
            }
        }));
    }

    public static ESLTag newExample()
    {
        ESLTag paramRet = new ESLTag();
        paramRet.name = "BEVERAGES";
        return paramRet;
    }

    /**
     * A null list gives an immutable empty set, so callers must not add to the result. Duplicate
     * names collapse into one entry, and a null name passes through as a null element.
     */
    public static Set<String> toStringSet(List<ESLTag> esl)
    {
        if (esl == null)
        {
            return Collections.emptySet();
        }

        return Sets.newHashSet(Iterables.transform(esl, new Function<ESLTag,String>()
        {
            @Override
            public String apply(ESLTag eslTag)
            {
                return eslTag.name;
            }
        }));
    }
}
