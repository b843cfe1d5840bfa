/*
 * Stores one matching of a label to article numbers and a template as a row, with at most one row
 * per label because the label column is unique. Static helpers convert between this entity and the
 * Matching type, singly or as lists, flattening the label to its numeric id and the article
 * numbers to one string, while toMatching rebuilds the Matching. Per-role access rights come from
 * a static factory that returns a new map on each call.
 */
package at.draverel.esl.persistence.record;

import at.draverel.esl.authentication.DatasetPermissions;
import at.draverel.esl.authentication.FullPermissions;
import at.draverel.esl.authentication.NoPermissions;
import at.draverel.esl.authentication.QueryPermissions;
import at.draverel.esl.core.LabelId;
import at.draverel.esl.persistence.annotation.Displayable;
import at.draverel.esl.persistence.annotation.Editable;
import at.draverel.esl.persistence.annotation.Lookup;
import at.draverel.esl.persistence.annotation.Serialize;
import at.draverel.esl.persistence.annotation.UserType;
import at.draverel.esl.type.Article;
import at.draverel.esl.type.ArticleNumber;
import at.draverel.esl.type.Matching;
import at.draverel.toolkit.authentication.Role;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.apache.commons.collections15.CollectionUtils;
import org.apache.commons.collections15.Transformer;
import org.hibernate.annotations.Index;

/**
 * Matching of Article, Template and Label.<br>
 * Not all fields can be null, to prevent errors!
 */
@Entity
@Table(name = Tables.MATCHING)
public class MatchingRecord extends Record implements LabelIdRecord
{
    public static final String LABEL_ID           = "LABEL_ID";
    public static final String ARTICLE_NUMBER     = "ARTICLE_NUMBER";
    public static final String TEMPLATE           = "TEMPLATE";

    private Long               label;
    private String             articleNumber;
    private String             template;

    public static Map<Role, DatasetPermissions> getDatasetPermissions()
    {
        // Unlike LabelPageContent, USER gets full rights here, as do SYSTEM and ADMIN; only
        // READONLY is limited to queries.
        Map<Role, DatasetPermissions> datasetPermissions = new HashMap<Role, DatasetPermissions>();
        datasetPermissions.put( Role.SYSTEM, FullPermissions.INSTANCE );
        datasetPermissions.put( Role.ADMIN, FullPermissions.INSTANCE );
        datasetPermissions.put( Role.USER, FullPermissions.INSTANCE );
        datasetPermissions.put( Role.READONLY, QueryPermissions.INSTANCE );
        datasetPermissions.put( Role.NONE, NoPermissions.INSTANCE );
        return datasetPermissions;
    }

    public static List<Matching> toMatchingList(Collection<MatchingRecord> matchings)
    {
        // collect fills the supplied ArrayList and returns it, which is why the cast to List
        // holds; the list is presized to the input size. A null collection throws
        // NullPointerException at matchings.size() before collect runs, and an empty one gives an
        // empty list.
        return (List<Matching>) CollectionUtils.collect( matchings, new Transformer<MatchingRecord, Matching>()
        {
            @Override
            public Matching transform(MatchingRecord matchingRecord)
            {
                return matchingRecord.toMatching();
            }
        }, new ArrayList<Matching>( matchings.size() ) );
    }

    public static List<MatchingRecord> fromMatchingList(Collection<Matching> matchings)
    {
        // Same pattern in the other direction, with each element converted through fromMatching.
        return (List<MatchingRecord>) CollectionUtils.collect( matchings, new Transformer<Matching, MatchingRecord>()
        {
            @Override
            public MatchingRecord transform(Matching matching)
            {
                return MatchingRecord.fromMatching( matching );
            }
        }, new ArrayList<MatchingRecord>( matchings.size() ) );
    }

    /**
     * The article numbers are joined into one string for the single ARTICLE_NUMBER column.
     * toMatching keeps that string whole, so the two formats must stay in step.
     */
    public static MatchingRecord fromMatching(Matching matching)
    {
        // The label is unwrapped to its numeric id, so a Matching whose getLabelId returns null
        // throws NullPointerException here.
        return new MatchingRecord( matching.getLabelId().getId(), matching.getArticleNumbersString(), matching.getTemplate() );
    }

    public MatchingRecord()
    {
    }

    public MatchingRecord(final Long label, final String articleNumber, final String template)
    {
        this.label = label;
        this.articleNumber = articleNumber;
        this.template = template;
    }

    @Column(name = LABEL_ID, nullable = false, unique = true)
    @Displayable(name = "Label ID", width = 3, order = 1)
    @Editable(createOnly = true)
    @UserType(LabelId.class)
    @Lookup(lookupType = LabelInfo.class, lookupField = "Label")
    @Serialize
    public Long getLabel()
    {
        return label;
    }

    public void setLabel(Long label)
    {
        this.label = label;
    }

    @Column(name = ARTICLE_NUMBER, nullable = false)
    @Index(name = Tables.INDEX_PREFIX + "ARTICLE_NUMBER")
    @Displayable(name = "Article Number", width = 4, order = 2)
    @Editable
    @UserType(ArticleNumber.class)
    @Lookup(lookupType = Article.class, lookupField = "ArticleNumber")
    @Serialize
    public String getArticleNumber()
    {
        return articleNumber;
    }

    public void setArticleNumber(String articleNumber)
    {
        this.articleNumber = articleNumber;
    }

    @Column(name = TEMPLATE, nullable = false)
    @Displayable(name = "Template", width = 6, order = 3)
    @Editable
    @Lookup(lookupType = Template.class, lookupField = "TemplateFilename")
    @Serialize
    public String getTemplate()
    {
        return template;
    }

    public void setTemplate(String template)
    {
        this.template = template;
    }

    @Transient
    public void updateFromMatching(MatchingRecord matching)
    {
        // All three fields are copied, the label included, so this record takes over the source's
        // label; if another row already holds that label, the unique LABEL_ID constraint is
        // violated when this row is written.
        this.label = matching.getLabel();
        this.articleNumber = matching.getArticleNumber();
        this.template = matching.getTemplate();
    }

    @Transient
    public void updateFromMatching(Matching matching)
    {
        // Mirrors fromMatching, so an existing record can be updated in place instead of being
        // replaced by a new instance.
        this.label = matching.getLabelId().getId();
        this.articleNumber = matching.getArticleNumbersString();
        this.template = matching.getTemplate();
    }

    @Transient
    public boolean isEmptyMatching()
    {
        // The label is ignored; this is true only when both article number and template are null,
        // as in a record made with the no-argument constructor.
        return this.articleNumber == null && this.template == null;
    }

    @Override
    @Transient
    public LabelId getLabelId()
    {
        // A new LabelId is built from the stored Long on each call.
        return new LabelId( label );
    }

    @Override
    @Transient
    @Serialize
    public String getLabelIdString()
    {
        return getLabelId().getLabelIdString();
    }

    /**
     * Reverses fromMatching: a stored multi-value string that holds any article number stays whole,
     * so fromMatching stores every article number again.
     */
    @Transient
    public Matching toMatching()
    {
        // The parsed collection is used only to test for emptiness: if the stored string yields no
        // article numbers, the Matching gets null; otherwise it gets an article number parsed from
        // the whole stored string.
        Collection<ArticleNumber> articleNumbers = ArticleNumber.fromMultiString( articleNumber );
        return new Matching( new LabelId( label ), articleNumbers.isEmpty() ? null : ArticleNumber.fromString( articleNumber ), template );
    }

}
