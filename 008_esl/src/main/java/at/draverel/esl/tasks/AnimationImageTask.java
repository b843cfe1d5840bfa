/*
 * Carries an ordered list of animation frames for one label page and turns it into two parallel
 * payloads. getData returns one metadata entry per frame, joined by "|", and getEncodedImage
 * returns the bytes of every frame run together as base64. parseAnimationImagesFromData walks both
 * payloads in step. It keeps a running byte offset and treats the first comma field of each
 * metadata entry as that frame's byte length, so the order of metadata entries and the order of
 * byte runs must match.
 */
package at.draverel.esl.tasks;

import at.draverel.esl.animation.AnimationImage;
import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.Page;
import at.draverel.esl.updatetask.TaskPriority;
import at.draverel.toolkit.xml.SerializeException;

import com.google.common.base.Joiner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.bind.DatatypeConverter;

import org.apache.commons.io.Charsets;

/**
 * Unlike BinaryAnimationImageTask, the encoded image here is the raw bytes of all frames joined
 * together, not only the first frame.
 */
public class AnimationImageTask extends InternalTask
{
    private final Page                  page;
    private final boolean               preload;

    private final List< AnimationImage > animationImages;

    /**
     * Convenience form that passes a null correlation id. Note that retryValidInMinutes comes last
     * here but sits before animationImages in the full constructor.
     */
    public AnimationImageTask( LabelId labelId, TaskPriority priority, long externalId, boolean replaceWaitingTasks, List< AnimationImage > animationImages, Page page, boolean preload, Integer retryValidInMinutes )
    {
        this( labelId, priority, externalId, null, replaceWaitingTasks, retryValidInMinutes, animationImages, page, preload );
    }

    public AnimationImageTask( LabelId labelId, TaskPriority priority, long externalId, String correlationId, boolean replaceWaitingTasks, Integer retryValidInMinutes, List< AnimationImage > animationImages, Page page, boolean preload )
    {
        super( labelId, priority, externalId, correlationId, replaceWaitingTasks, retryValidInMinutes );

        this.page = page;
        this.preload = preload;
        // The caller's list reference is kept as is. Later changes to it show up in getData and
        // getImageByteArray.
        this.animationImages = animationImages;
    }


    public List< AnimationImage > getAnimationImages()
    {
        return animationImages;
    }


    @Override
    public Page getPage()
    {
        return page;
    }

    @Override
    public boolean isPreload()
    {
        return preload;
    }


    public String getEncodedImage()
    {
        try
        {
            // A SerializeException becomes a null result instead of propagating, so callers must
            // handle null. An empty frame list gives an empty base64 string.
            return DatatypeConverter.printBase64Binary( getImageByteArray() );
        }
        catch ( SerializeException e )
        {
            return null;
        }
    }

    public byte[] getImageByteArray() throws SerializeException
    {
        ByteArrayOutputStream byteArray = new ByteArrayOutputStream();

        // Frames are appended in list order with no separators. Only the lengths in the metadata
        // can split the result back into frames.
        for ( AnimationImage animationImage : animationImages )
        {
            try
            {
                // The catch is there because OutputStream.write(byte[]) declares IOException.
                // Writing into a ByteArrayOutputStream only grows its buffer.
                byteArray.write( animationImage.getData() );
            }
            catch ( IOException ignored )
            { }
        }

        return byteArray.toByteArray();
    }


    @Override
    public String getData() throws SerializeException
    {
        List< String > imagesMetadata = new ArrayList<>();

        for ( int i = 0; i < animationImages.size(); i++ )
        {
            AnimationImage animationImage = animationImages.get( i );

            imagesMetadata.add( animationImage.getMetadata() );
        }

        // An empty list yields "". The entry count always equals the frame count, which lets the
        // parser pair entries with byte runs.
        return Joiner.on( "|" ).join( imagesMetadata );
    }


    /**
     * Inverse of getData and getEncodedImage. Each "|" entry is read as "length,value". For example,
     * "3,7|2,9" with 5 decoded bytes gives frames of bytes 0-2 and 3-4.
     */
    static public List< AnimationImage > parseAnimationImagesFromData( String data, byte[] images ) throws SerializeException
    {
        // images array is base64Encoded so it has to be decoded
        images = DatatypeConverter.parseBase64Binary( new String( images, Charsets.UTF_8 ) );

        // Start index into the decoded bytes of the next frame. It grows only when an entry is
        // accepted.
        Integer offset = 0;

        List< AnimationImage > animationImages = new ArrayList<>();

        // The pipe is escaped because split takes a regular expression. Entries without exactly
        // two comma fields are skipped, and the offset is not advanced for them.
        for ( String image : data.split( "\\|" ) )
        {
            String[] img = image
                    .split( "," );

            if ( img.length == 2 )
            {
                // A non-numeric length throws NumberFormatException.
                Integer lengthOfCurrentImage = Integer.valueOf( img[0] );

                // Arrays.copyOfRange pads with zero bytes when offset plus length runs past the
                // end of the array. It throws when offset exceeds the array length or the length
                // is negative.
                byte[] imageByteArray = Arrays.copyOfRange( images, offset, offset + lengthOfCurrentImage );

                animationImages.add( new AnimationImage(
                    imageByteArray,
                    Integer.valueOf( img[1] )
                ) );

                offset += lengthOfCurrentImage;
            }
        }

        return animationImages;
    }

}
