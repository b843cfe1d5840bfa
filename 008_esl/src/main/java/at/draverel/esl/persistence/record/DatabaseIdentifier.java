/*
 * Maps one row of the ESL_DATABASE_IDENTIFIER table, holding a UUID together with the time it was
 * recorded. The public constructor stamps the current time, while the no-argument constructor and
 * package-private setters let the persistence layer fill the fields through the annotated getters.
 */
package at.draverel.esl.persistence.record;

import at.draverel.esl.persistence.annotation.Serialize;

import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.apache.http.annotation.Immutable;
import org.hibernate.annotations.Type;
import org.joda.time.DateTime;

@Entity
@Table(name = "ESL_DATABASE_IDENTIFIER")
@Immutable
public class DatabaseIdentifier {

    private static final String DATABASE_ID = "DATABASE_ID";
    private static final String CREATED_AT = "CREATED_AT";

    private UUID databaseId;
    private DateTime createdAt;

    public DatabaseIdentifier() {
    }

    /**
     * createdAt comes from DateTime.now() when the object is built, so it reflects construction
     * time, not when the row is written.
     */
    public DatabaseIdentifier(UUID databaseId) {
        this.databaseId = databaseId;
        createdAt = DateTime.now();
    }

    /**
     * The UUID is the primary key, stored as character text by the uuid-char type.
     */
    @javax.persistence.Id
    @Column(name = DATABASE_ID, nullable = false)
    @Type(type="uuid-char")
    @Serialize
    public UUID getDatabaseId() {
        return databaseId;
    }

    void setDatabaseId(UUID databaseUuid) {
        this.databaseId = databaseUuid;
    }

    @Column(name = CREATED_AT, nullable = false)
    @Type(type="org.joda.time.contrib.hibernate.PersistentDateTime")
    @Serialize
    public DateTime getCreatedAt() {
        return createdAt;
    }

    void setCreatedAt(DateTime createdDate) {
        this.createdAt = createdDate;
    }

}
