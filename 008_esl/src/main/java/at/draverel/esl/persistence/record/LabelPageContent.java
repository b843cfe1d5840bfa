/*
 * Persists which update image belongs to one page of one label, as a row keyed by the label's
 * numeric id and the page index. The constructor unwraps LabelId and Page into those raw columns,
 * and getLabelId rebuilds a LabelId from the stored Long, so the record holds plain values plus
 * the UpdateImage reference. Access rights per role come from a static factory that builds a new
 * map on each call.
 */
package at.draverel.esl.persistence.record;

import at.draverel.esl.authentication.DatasetPermissions;
import at.draverel.esl.authentication.FullPermissions;
import at.draverel.esl.authentication.NoPermissions;
import at.draverel.esl.authentication.QueryDeletePermissions;
import at.draverel.esl.authentication.QueryPermissions;
import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.Page;
import at.draverel.esl.persistence.annotation.Displayable;
import at.draverel.esl.persistence.annotation.Serialize;
import at.draverel.esl.persistence.annotation.UserType;
import at.draverel.toolkit.authentication.Role;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Index;

/**
 * Page content depending on label and page + an update image
 */
@Entity
@Table(name = Tables.LABEL_PAGE_CONTENT)
public class LabelPageContent extends Record implements Serializable, LabelIdRecord
{
    public static final String   ID               = "ID";
    public static final String   LABEL_SERIAL     = "LABEL_SERIAL";
    public static final String   PAGE             = "PAGE";
    /**
     * The join column name is the update image table name plus the foreign key suffix, and
     * getUpdateImage maps the association through it.
     */
    public static final String   UPDATE_IMAGE_ID  = Tables.UPDATE_IMAGE + Tables.FK_POSTFIX;

    private Long                 label;
    private Integer              page;
    private UpdateImage          updateImage;

    public static Map<Role, DatasetPermissions> getDatasetPermissions()
    {
        // A fresh map is built on every call, so a caller that changes it affects no other caller;
        // a role not put here has no entry, and get returns null for it.
        Map<Role, DatasetPermissions> datasetPermissions = new HashMap<Role, DatasetPermissions>();
        datasetPermissions.put( Role.SYSTEM, FullPermissions.INSTANCE );
        // ADMIN may query and delete but, unlike SYSTEM, does not get full permissions.
        datasetPermissions.put( Role.ADMIN, QueryDeletePermissions.INSTANCE );
        datasetPermissions.put( Role.USER, QueryPermissions.INSTANCE );
        datasetPermissions.put( Role.READONLY, QueryPermissions.INSTANCE );
        datasetPermissions.put( Role.NONE, NoPermissions.INSTANCE );
        return datasetPermissions;
    }

    public LabelPageContent()
    {
    }

    public LabelPageContent(LabelId label, Page page, UpdateImage updateImage)
    {
        // Only the numeric id and page index are kept; a null label or page throws
        // NullPointerException here.
        this.label = label.getId();
        this.page = page.getPageIndex();
        this.updateImage = updateImage;
    }

    @Column(name = LABEL_SERIAL, nullable = false)
    @Index(name = Tables.INDEX_PREFIX + "PAGE_CONTENT_LABEL")
    @Displayable(name = "Label ID", width = 4, order = 1)
    @UserType(LabelId.class)
    @Serialize(archive = true)
    public Long getLabel()
    {
        return label;
    }

    public void setLabel(Long label)
    {
        this.label = label;
    }

    @Column(name = PAGE, nullable = false)
    @Displayable(name = "Page", width = 1, filter = false, order = 5)
    @UserType(Page.class)
    @Serialize(archive = true)
    public Integer getPage()
    {
        return page;
    }

    public void setPage(Integer page)
    {
        this.page = page;
    }

    /**
     * Eager fetching loads the referenced update image together with this row rather than on first
     * access.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = UPDATE_IMAGE_ID)
    public UpdateImage getUpdateImage()
    {
        return updateImage;
    }

    public void setUpdateImage(UpdateImage updateImage)
    {
        this.updateImage = updateImage;
    }

    @Override
    @Transient
    public LabelId getLabelId()
    {
        // A new LabelId is built from the stored Long on each call, so it always reflects the
        // latest setLabel.
        return new LabelId( label );
    }

    @Override
    @Transient
    @Serialize
    public String getLabelIdString()
    {
        // Computed from getLabelId on every call and marked transient, so it has no column of its
        // own.
        return getLabelId().getLabelIdString();
    }
}
