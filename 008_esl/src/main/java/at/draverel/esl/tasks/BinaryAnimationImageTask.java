/*
 * Holds the same ordered frame list as a directly executable task for one label page. The preload
 * flag picks the task type. getImage exposes the first frame as a BufferedImage, getImageByteArray
 * returns all frames' raw bytes concatenated, and getData joins the per-frame metadata with "|".
 * The shorter constructors fill the omitted correlation id or retry window with null and end in
 * the nine-argument one.
 */
package at.draverel.esl.tasks;

import at.draverel.esl.animation.AnimationImage;
import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.Page;
import at.draverel.esl.updatetask.TaskPriority;
import at.draverel.toolkit.xml.SerializeException;

import com.google.common.base.Joiner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BinaryAnimationImageTask extends ExecutableTask
{
    private final Page                   page;
    private final boolean                preload;

    private final List< AnimationImage > animationImages;


    /**
     * Leaves the retry window unset (null) and goes through the retry-taking overload.
     */
    public BinaryAnimationImageTask( LabelId labelId, TaskPriority priority, long externalId, boolean replaceWaitingTasks, List< AnimationImage > animationImages, Page page, boolean preload )
    {
        this( labelId, priority, externalId, replaceWaitingTasks, animationImages, page, preload, null );
    }

    public BinaryAnimationImageTask( LabelId labelId, TaskPriority priority, long externalId, boolean replaceWaitingTasks, List< AnimationImage > animationImages, Page page, boolean preload, Integer retryValidInMinutes )
    {
        this( labelId, priority, externalId, null, replaceWaitingTasks, animationImages, page, preload, retryValidInMinutes );
    }

    /**
     * Same as the first form but with a correlation id, so the retry window is null.
     */
    public BinaryAnimationImageTask( LabelId labelId, TaskPriority priority, long externalId, String correlationId, boolean replaceWaitingTasks, List< AnimationImage > animationImages, Page page, boolean preload )
    {
        this( labelId, priority, externalId, correlationId, replaceWaitingTasks, animationImages, page, preload, null );
    }

    public BinaryAnimationImageTask( LabelId labelId, TaskPriority priority, long externalId, String correlationId, boolean replaceWaitingTasks, List< AnimationImage > animationImages, Page page, boolean preload, Integer retryValidInMinutes )
    {
        super( labelId, priority, externalId, correlationId, replaceWaitingTasks, retryValidInMinutes );

        // The list is stored by reference, not copied. A caller changing it afterwards changes
        // what this task reports.
        this.animationImages = animationImages;
        this.page = page;
        this.preload = preload;
    }


    @Override
    public TaskType getTaskType()
    {
        // For example, preload true gives PRELOAD_ANIMATION_IMAGE and false gives ANIMATION_IMAGE.
        return preload ? TaskType.PRELOAD_ANIMATION_IMAGE : TaskType.ANIMATION_IMAGE;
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


    /**
     * Returns null when there are no frames. Later frames are never included.
     */
    @Override
    public BufferedImage getImage()
    {
        return animationImages.isEmpty() ? null : animationImages.get( 0 ).getImage();
    }

    /**
     * Plain bytes with no base64 step. Frames are written in list order with no boundaries, so the
     * lengths in getData's metadata are needed to split them again. The catch only satisfies the
     * checked IOException that OutputStream.write declares.
     */
    public byte[] getImageByteArray() throws SerializeException
    {
        ByteArrayOutputStream byteArray = new ByteArrayOutputStream();

        for ( AnimationImage animationImage : animationImages )
        {
            try
            {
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

        // One entry per frame in list order. An empty list produces "".
        return Joiner.on( "|" ).join( imagesMetadata );
    }

    /**
     * Returns the stored list itself, so changes made through it affect this task.
     */
    public List< AnimationImage > getAnimationImages()
    {
        return animationImages;
    }
}
