/*
 * JAXB-mapped holder of one database identifier, stored as the required XML attribute id.
 * Factories build it from a string, a UUID or a DatabaseIdentifier, or fill it with a random UUID
 * as an example.
 */
package at.draverel.esl.server.data;

import at.draverel.esl.persistence.record.DatabaseIdentifier;

import java.util.UUID;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "DatabaseId")
@XmlRootElement(name = "DatabaseId")
public class ESLDatabaseId
{
    @XmlAttribute(required = true)
    public String id;

    public static ESLDatabaseId wrap(String databaseId)
    {
        ESLDatabaseId eslDatabaseId = new ESLDatabaseId();
        // A null argument throws NullPointerException here, because toString is called on it.
        eslDatabaseId.id = databaseId.toString();
        return eslDatabaseId;
    }


    public static ESLDatabaseId wrap(UUID databaseId)
    {
        return wrap(databaseId.toString());
    }

    public static ESLDatabaseId fromDatabaseIdentifier(DatabaseIdentifier databaseId)
    {
        return wrap(databaseId.getDatabaseId());
    }

    public static ESLDatabaseId newExample()
    {
        ESLDatabaseId example = new ESLDatabaseId();
        // The value is random on each call, so two examples never share an id in practice.
        example.id = UUID.randomUUID().toString();
        return example;
    }

    @Override
    public String toString()
    {
        // Returns the raw id, which is null for an instance that was never filled.
        return this.id;
    }
}
