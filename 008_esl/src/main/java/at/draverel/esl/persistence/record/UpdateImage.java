package at.draverel.esl.persistence.record;

import at.draverel.toolkit.image.ImageSerializer;
import at.draverel.toolkit.xml.SerializeException;

import java.awt.image.BufferedImage;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Lob;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Type;
import org.joda.time.DateTime;

/**
 * The encoded image of an update task, stored once in ESL_UPDATE_IMAGE and referenced by the task
 * and by the label page that shows it. It is saved through the task's cascade, so the creation
 * time is set here and not by a dataset.
 */
@Entity
@Table(name = Tables.UPDATE_IMAGE)
public class UpdateImage
{
    public static final String ID = "ID";
    public static final String IMAGE = "IMAGE";
    public static final String HASH = "HASH";
    public static final String CREATED_AT = "CREATED_AT";

    private Long id;
    private byte[] image;
    private byte[] hash;
    private DateTime createdAt;

    public UpdateImage()
    {}

    public UpdateImage(final BufferedImage bufferedImage) throws SerializeException
    {
        this.image = ImageSerializer.toBytes(bufferedImage);
        this.hash = ImageSerializer.calculateHash(this.image);
        this.createdAt = new DateTime();
    }

    @javax.persistence.Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    @Column(name = ID, nullable = false)
    public Long getId()
    {
        return this.id;
    }

    public void setId(final Long id)
    {
        this.id = id;
    }

    @Lob
    @Column(name = IMAGE, nullable = false)
    public byte[] getImage()
    {
        return this.image;
    }

    public void setImage(final byte[] image)
    {
        this.image = image;
    }

    /**
     * SHA-256 of the encoded image; null for rows written without it.
     */
    @Column(name = HASH, length = 32)
    public byte[] getHash()
    {
        return this.hash;
    }

    public void setHash(final byte[] hash)
    {
        this.hash = hash;
    }

    @Column(name = CREATED_AT)
    @Type(type = "org.joda.time.contrib.hibernate.PersistentDateTime")
    public DateTime getCreatedAt()
    {
        return this.createdAt;
    }

    public void setCreatedAt(final DateTime createdAt)
    {
        this.createdAt = createdAt;
    }

    @Transient
    public BufferedImage getBufferedImage() throws SerializeException
    {
        return ImageSerializer.fromBytes(this.image);
    }
}
