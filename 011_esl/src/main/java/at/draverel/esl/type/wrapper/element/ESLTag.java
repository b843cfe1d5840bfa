/*
 * Converts tags between plain strings and serializable Tag elements. wrap maps a paged Tag query
 * result, fromTag builds an element from a Tag or a bare name, and fromTags turns a set of names
 * into a list. toStringSet goes the other way, normalizing names through TagUtils.toTag.
 */
package at.draverel.esl.type.wrapper.element;

import at.draverel.esl.core.TagUtils;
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
public class ESLTag {

    /**
     * Serialized as the element's text content, e.g. <Tag>BEVERAGES</Tag>, with no child elements
     * or attributes.
     */
    @XmlValue
    public String name;


    public static ESLTagPagedResult wrap(QueryResult<Tag> result)
            throws MappingException {
        return ESLWrapper.wrapPaged(result, Tag.class, ESLTag.class, ESLTagPagedResult.class);
    }

    public static ESLTag fromTag(Tag t) {
        ESLTag e = new ESLTag();
        e.name = t.getName();
        return e;
    }

    public static ESLTag fromTag(String tagName) {
        ESLTag e = new ESLTag();
        e.name = tagName;
        return e;
    }

    /**
     * The list follows the iteration order of the given set; newArrayList materializes the lazy
     * transformed view.
     */
    public static List<ESLTag> fromTags(Set<String> tags) {
        Iterable<ESLTag> esls = Iterables.transform(tags, new Function<String, ESLTag>() {
            @Override
            public ESLTag apply(String tag) {
                return fromTag(tag);
            }
        });
        return Lists.newArrayList(esls);
    }

    public static ESLTag newExample() {
        ESLTag tag = new ESLTag();
        tag.name = "BEVERAGES";
        return tag;
    }

    /**
     * A null list yields the immutable empty set, while any other input yields a new mutable
     * HashSet.
     */
    public static Set<String> toStringSet(List<ESLTag> tags) {
        if (tags == null) {
            return Collections.emptySet();
        }
        Iterable<String> strings = Iterables.transform(tags, new Function<ESLTag, String>() {
            @Override
            public String apply(ESLTag input) {
                // Names are normalized before collection, so two entries that normalize to the
                // same tag end up as one element.
                return TagUtils.toTag(input.name);
            }
        });
        return Sets.newHashSet(strings);
    }

}
