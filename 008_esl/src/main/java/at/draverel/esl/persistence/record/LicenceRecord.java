/*
 * JPA entity for the ESL_LICENCE table that stores a licence comment and a licence key string. It
 * converts between Licence values and records in both directions, so the table row and the Licence
 * type carry the same two fields. The column, display, edit and serialization annotations sit on
 * the getters. A static method supplies the role-to-permission map for this dataset.
 */
package at.draverel.esl.persistence.record;

import at.draverel.esl.authentication.DatasetPermissions;
import at.draverel.esl.authentication.FullPermissions;
import at.draverel.esl.authentication.NoPermissions;
import at.draverel.esl.authentication.QueryInsertDeletePermissions;
import at.draverel.esl.authentication.QueryPermissions;
import at.draverel.esl.persistence.annotation.Displayable;
import at.draverel.esl.persistence.annotation.Editable;
import at.draverel.esl.persistence.annotation.Serialize;
import at.draverel.esl.type.Licence;
import at.draverel.toolkit.authentication.Role;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Type;
import org.joda.time.DateTime;

@Entity
@Table ( name = "ESL_LICENCE" )
public class LicenceRecord extends Record {

    public static final String LICENCE_KEY = "LICENCE_KEY";

    public static final String COMMENT = "COMMENT_STRING";

    // A fresh HashMap is built on every call, so callers may change it freely. Any role not put
    // here looks up as null.
    public static Map<Role, DatasetPermissions> getDatasetPermissions() {
        Map<Role, DatasetPermissions> datasetPermissions = new HashMap<Role, DatasetPermissions>();
        datasetPermissions.put( Role.SYSTEM, FullPermissions.INSTANCE );
        datasetPermissions.put( Role.ADMIN, QueryInsertDeletePermissions.INSTANCE );
        datasetPermissions.put( Role.USER, QueryPermissions.INSTANCE );
        datasetPermissions.put( Role.READONLY, QueryPermissions.INSTANCE );
        datasetPermissions.put( Role.NONE, NoPermissions.INSTANCE );
        return datasetPermissions;
    }

    public static LicenceRecord fromLicence( final Licence licence ) {
        return new LicenceRecord( licence.getComment(), licence.getLicenceKey() );
    }

    // Iterables.transform gives a lazy view: records are built anew each time the result is
    // iterated, and changes to the source show through.
    public static Iterable<LicenceRecord> fromLicences( final Iterable<Licence> licences ) {
        return Iterables.transform( licences, new Function<Licence, LicenceRecord>() {
            @Override
            public LicenceRecord apply( final Licence licence ) {
                return LicenceRecord.fromLicence( licence );
            }
        } );
    }

    // No-argument constructor the persistence provider uses before filling fields through the
    // setters.
    public LicenceRecord() {

    }

    // The second argument becomes the licence key; fromLicence passes the comment first and the
    // key second.
    public LicenceRecord( final String comment, final String storageString ) {
        this.comment = comment;
        this.licenceKey = storageString;
    }

    private String comment;

    private String licenceKey;

    // The column is not nullable, so a record with a null comment fails when written.
    @Column ( name = COMMENT, length = 255, nullable = false )
    @Displayable ( name = "Comment",
            width = 20,
            order = 1 )
    @Editable
    @Serialize
    public String getComment() {
        return comment;
    }

    public void setComment( final String comment ) {
        this.comment = comment;
    }

    // Stored as a large object; length allows up to 32768 characters.
    @Column ( name = LICENCE_KEY, length = 32768, nullable = false )
    @Lob
    @Displayable ( name = "Encrypted Licence File Content",
            width = 8,
            order = 2 )
    @Editable
    @Serialize
    public String getLicenceKey() {
        return licenceKey;
    }

    public void setLicenceKey( final String licenceKey ) {
        this.licenceKey = licenceKey;
    }

    // Transient so this conversion method is not mapped as a column.
    @Transient
    public Licence toLicence() {
        return new Licence( comment, licenceKey );
    }
}
