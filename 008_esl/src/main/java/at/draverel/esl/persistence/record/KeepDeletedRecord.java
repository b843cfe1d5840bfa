package at.draverel.esl.persistence.record;

import at.draverel.toolkit.authentication.UserId;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

/**
 * A record whose row is kept when it is deleted: onDelete only sets the deleted flag, and
 * KeepDeletedORMDataset hides flagged rows from its default queries.
 */
@MappedSuperclass
public abstract class KeepDeletedRecord extends Record
{
    public static final String DELETED = "DELETED";

    private Boolean deleted = false;

    @Column(name = DELETED, nullable = false)
    public Boolean getDeleted()
    {
        return this.deleted;
    }

    public void setDeleted(final Boolean deleted)
    {
        this.deleted = deleted;
    }

    @Override
    public void onDelete(final UserId user)
    {
        super.onDelete(user);
        this.deleted = true;
    }
}
