/*
 * Maps one row of ESL_ACTIVE_PAGE, which records which page a label currently shows. The label and
 * page are stored as a raw Long id and an Integer index, filled either by the constructor from
 * LabelId and Page values or by the setters. The transient getters rebuild LabelId and Page
 * objects from those numbers on each call. A static map states what each role may do with this
 * dataset.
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
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Index;
import org.hibernate.annotations.Type;
import org.joda.time.DateTime;

@Entity
@Table(name = "ESL_ACTIVE_PAGE")
public class LabelActivePage extends Record implements Serializable, LabelIdRecord {

    public static final String ID = "ID";

    public static final String LABEL_SERIAL = "LABEL_SERIAL";

    public static final String PAGE = "PAGE";

    public static Map<Role, DatasetPermissions> getDatasetPermissions() {
        Map<Role, DatasetPermissions> datasetPermissions = new HashMap<Role, DatasetPermissions>();
        // Only SYSTEM has full permissions. ADMIN may query and delete, USER and READONLY may only
        // query, and NONE may do nothing.
        datasetPermissions.put(Role.SYSTEM, FullPermissions.INSTANCE);
        datasetPermissions.put(Role.ADMIN, QueryDeletePermissions.INSTANCE);
        datasetPermissions.put(Role.USER, QueryPermissions.INSTANCE);
        datasetPermissions.put(Role.READONLY, QueryPermissions.INSTANCE);
        datasetPermissions.put(Role.NONE, NoPermissions.INSTANCE);
        return datasetPermissions;
    }

    private Long label;

    private Integer page;

    public LabelActivePage() {
    }

    public LabelActivePage(LabelId label, Page page) {
        this.label = label.getId();
        this.page = page.getPageIndex();
    }

    /**
     * The unique constraint allows at most one active-page row per label, so a second page for the
     * same label must update the existing row; inserting another row would violate the constraint.
     */
    @Column(name = LABEL_SERIAL, nullable = false, unique = true)
    @Index(name = "IDX_ESL_ACTIVE_PAGE_LABEL")
    @Displayable(name = "Label ID", width = 4, order = 1)
    @UserType(value = LabelId.class)
    @Serialize(archive = true)
    public Long getLabel() {
        return label;
    }

    public void setLabel(Long label) {
        this.label = label;
    }

    @Column(name = PAGE, nullable = false)
    @Displayable(name = "Page", width = 1, filter = false, order = 5)
    @UserType(Page.class)
    @Serialize(archive = true)
    public Integer getPage() {
        return page;
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    @Transient
    public Page getActivePage() {
        // A record whose page is still null, as after the no-argument constructor, reports
        // Page.NO_PAGE and never calls fromInteger.
        return page != null ? Page.fromInteger(page) : Page.NO_PAGE;
    }

    @Override
    @Transient
    public LabelId getLabelId() {
        return new LabelId(label);
    }

    @Override
    @Transient
    @Serialize
    public String getLabelIdString() {
        return getLabelId().getLabelIdString();
    }
}
