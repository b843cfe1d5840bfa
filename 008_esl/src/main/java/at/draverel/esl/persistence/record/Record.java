/*
 * Supplies the identity, revision, timestamp and last-editor columns that JPA entities extending
 * it inherit, mapped through annotated getters so the provider reads and writes state via the
 * getter/setter pairs. The onCreate, onUpdate and onDelete hooks stamp these columns: onCreate
 * resets the revision and sets both timestamps, and the other two advance them. Validation is
 * handed to a RecordValidator, and isValid turns any failure into false. Until the generated ID
 * exists, the record identifies itself as "New".
 */
package at.draverel.esl.persistence.record;

import at.draverel.esl.persistence.annotation.Displayable;
import at.draverel.esl.persistence.annotation.Serialize;
import at.draverel.esl.persistence.validator.RecordValidator;
import at.draverel.toolkit.authentication.UserId;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;

import org.hibernate.annotations.Type;
import org.joda.time.DateTime;

@MappedSuperclass
public abstract class Record extends BaseRecord
{
    public static final String ID = "ID";
    public static final String REVISION = "REVISION";
    public static final String CREATED_AT = "CREATED_AT";
    public static final String UPDATED_AT = "UPDATED_AT";
    public static final String LAST_MODIFIED_BY_USER_ID = "ESL_USER_ID";

    private Long id = null;
    /**
     * Counts changes: 0 after onCreate, then one more per onUpdate or onDelete, so a create, two
     * updates and a delete leave 3.
     */
    private Integer revision = 0;
    protected DateTime createdAt = null;
    private DateTime updatedAt = null;
    private User lastModifiedBy;

    @javax.persistence.Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    @Column(name = ID, nullable = false)
    @Serialize
    public Long getId()
    {
        return this.id;
    }

    public void setId(final Long id)
    {
        this.id = id;
    }

    @Column(name = REVISION, nullable = false)
    @Serialize
    public Integer getRevision()
    {
        return this.revision;
    }

    public void setRevision(final Integer revision)
    {
        this.revision = revision;
    }

    /**
     * The date/time when this entity was created.
     *
     * @return The created date/time.
     */
    @Column(name = CREATED_AT, nullable = false)
    @Type(type = "org.joda.time.contrib.hibernate.PersistentDateTime")
    @Serialize
    public DateTime getCreatedAt()
    {
        return this.createdAt;
    }

    public void setCreatedAt(final DateTime createdAt)
    {
        this.createdAt = createdAt;
    }

    /**
     * The date/time when this entity was last modified.
     *
     * @return The date/time of the last modification.
     */
    @Column(name = UPDATED_AT, nullable = false)
    @Type(type = "org.joda.time.contrib.hibernate.PersistentDateTime")
    @Displayable(name = "Updated At", width = 4, filter = false, order = 100, ignoreOnRecursion = true)
    @Serialize
    public DateTime getUpdatedAt()
    {
        return this.updatedAt;
    }

    public void setUpdatedAt(final DateTime updatedAt)
    {
        this.updatedAt = updatedAt;
    }

    @ManyToOne(cascade = {CascadeType.REFRESH}, fetch = FetchType.LAZY)
    @JoinColumn(name = LAST_MODIFIED_BY_USER_ID)
    public User getLastModifiedBy()
    {
        return lastModifiedBy;
    }

    public void setLastModifiedBy(final User lastModifiedBy)
    {
        this.lastModifiedBy = lastModifiedBy;
    }

    /**
     * The raw cast lets a validator typed for any Record subclass receive this instance without a
     * compile-time match; a validator for a different subclass fails only when it runs.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T extends Record> void validate(final RecordValidator<T> validator) throws Exception {
        ((RecordValidator) validator).validate(this);
    }

    /**
     * Any exception from validate, checked or unchecked, yields false and its message is dropped;
     * call validate directly to learn the reason.
     */
    @Transient
    public <T extends Record> boolean isValid(final RecordValidator<T> validator)
    {
        boolean valid = true;
        try {
            this.validate(validator);
        }
        catch (Exception exc) {
            valid = false;
        }

        return valid;
    }

    @Transient
    public boolean isNewRecord()
    {
        return this.id == null;
    }

    /**
     * Executed when the enitity is created.
     */
    public void onCreate(final UserId user) {
        this.revision = 0;
        this.createdAt = new DateTime();
        // Both timestamps share one instance, so a fresh record's created and updated times are
        // equal.
        this.updatedAt = this.createdAt;
        this.lastModifiedBy = this.toUser(user);
    }

    /**
     * Executed when the entity is updated.
     */
    public void onUpdate(final UserId user) {
        this.updatedAt = new DateTime();
        this.revision++;
        this.lastModifiedBy = this.toUser(user);
    }

    /**
     * Executed when the entity is deleted.
     */
    public void onDelete(final UserId user) {
        this.updatedAt = new DateTime();
        this.revision++;
        this.lastModifiedBy = this.toUser(user);
    }

    @Transient
    public String getName()
    {
        return this.getIdentifier();
    }

    /**
     * Returns the ID in decimal, so 42 gives "42", or "New" while unsaved; getName reuses it
     * unless a subclass overrides getName.
     */
    @Transient
    public String getIdentifier()
    {
        return (this.id == null) ? "New" : Long.toString(this.id);
    }

    @Override
    public String toString() {
        return String.format("%s : ID %d : Revision %d",
                             this.getClass().getSimpleName(),
                             this.id,
                             this.revision);
    }

    /**
     * Tries to cast a UserId to an User object.
     *
     * @param userId The UserId to cast.
     * @return The User object or null, if the user object could not be casted.
     */
    private User toUser(final UserId userId) {
        // A null userId also fails the instanceof test, so it clears lastModifiedBy too.
        if (userId instanceof User) {
            return (User) userId;
        }

        return null;
    }
}
