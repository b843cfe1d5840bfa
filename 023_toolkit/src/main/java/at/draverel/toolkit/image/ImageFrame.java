/*
 * Shows an image in a top-level or internal Swing window with a scroll pane, a status bar and an
 * Image menu. A static factory builds the object, then createContent lays out the scrollable panel
 * and status bar, and updateStatusBar fills in size and zoom. Menu actions and the mouse wheel
 * then work on the shared image field and panel: rotation replaces the image and pushes it into
 * the panel, the wheel changes the panel's scale, and saving writes whatever image is current, so
 * a rotated image is saved rotated.
 */
package at.draverel.toolkit.image;

import at.draverel.toolkit.gui.InternalFramesManager;
import at.draverel.toolkit.log.ESLLogger;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.commons.io.FilenameUtils;

/**
 * A swing frame, which displays an image including a scroll bar and a status bar and provides methods to
 * rotate/save the image.
 *
 */
public class ImageFrame
{

    static ESLLogger logger = ESLLogger.getLogger( ImageFrame.class );

    private final String title;
    private final ImageIcon icon;

    private JLabel statusBar = new JLabel();
    private BufferedImagePanel imagePanel;
    private BufferedImage image;


    public static ImageFrame createImageFrame( String title, BufferedImage bufferedImage, ImageIcon icon )
    {
        ImageFrame frame = new ImageFrame( title, bufferedImage, icon );
        frame.showNormalFrame();
        return frame;
    }


    public static ImageFrame createInternalImageFrame( String title, BufferedImage bufferedImage,
                                                       InternalFramesManager framesManager, ImageIcon icon )
    {
        ImageFrame frame = new ImageFrame( title, bufferedImage, icon );
        frame.showInternalFrame( framesManager );
        return frame;
    }


    private ImageFrame( String title, BufferedImage bufferedImage, ImageIcon icon )
    {
        this.title = title;
        this.icon = icon;
        this.image = bufferedImage;
        this.imagePanel = new BufferedImagePanel( bufferedImage );
    }


    private void showNormalFrame()
    {
        final JFrame frame = new JFrame();
        createContent( frame.getContentPane() );
        updateStatusBar();
        // The icon must not be null on this path, as its image is read directly.
        frame.setIconImage( icon.getImage() );
        frame.setTitle( title );
        frame.setResizable( true );
        // DISPOSE_ON_CLOSE releases only this window when it is closed.
        frame.setDefaultCloseOperation( JFrame.DISPOSE_ON_CLOSE );
        frame.setJMenuBar( createMenuBar() );
        // pack sizes the window from the panel's preferred size, the image at scale 1 plus its
        // border, before it is centered on screen.
        frame.pack();
        frame.setLocationRelativeTo( null );
        frame.setVisible( true );
    }


    private void showInternalFrame( InternalFramesManager framesManager )
    {
        final JInternalFrame frame = new JInternalFrame();
        createContent( frame.getContentPane() );
        updateStatusBar();
        frame.setFrameIcon( icon );
        frame.setTitle( title );
        frame.setClosable( true );
        frame.setMaximizable( true );
        frame.setResizable( true );
        // Keeps the internal frame from being shrunk below 100x100 pixels.
        frame.setMinimumSize( new Dimension( 100, 100 ) );
        frame.setJMenuBar( createMenuBar() );
        frame.pack();
        framesManager.addFrame( frame );
    }


    private JMenuBar createMenuBar()
    {
        JMenuItem saveItem = new JMenuItem( "Save..." );
        saveItem.addActionListener( new ActionListener()
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                onSaveImage();
            }
        } );
        JMenuItem rotateLeftItem = new JMenuItem( "Rotate left" );
        rotateLeftItem.addActionListener( new ActionListener()
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                onRotateImage( 270 );
            }
        } );
        JMenuItem rotateRightItem = new JMenuItem( "Rotate right" );
        rotateRightItem.addActionListener( new ActionListener()
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                onRotateImage( 90 );
            }
        } );
        JMenu imageMenu = new JMenu( "Image" );
        imageMenu.add( rotateLeftItem );
        imageMenu.add( rotateRightItem );
        imageMenu.add( saveItem );
        JMenuBar menuBar = new JMenuBar();
        menuBar.add( imageMenu );
        return menuBar;
    }


    private void createContent( Container parent )
    {
        statusBar.setBorder( BorderFactory.createLoweredBevelBorder() );

        imagePanel = new BufferedImagePanel( image );
        imagePanel.addMouseWheelListener( new MouseWheelListener()
        {
            @Override
            public void mouseWheelMoved( MouseWheelEvent evt )
            {
                // A wheel move away from the user (negative units) doubles the zoom, and any other
                // move halves it, a zero-unit event included; the result is clamped to 0.25 to 16,
                // so at 16 a further zoom-in stays 16 and at 0.25 halving gives 0.125, raised back
                // to 0.25.
                double newScale =
                        evt.getUnitsToScroll() < 0 ? imagePanel.getScale() * 2 : imagePanel.getScale() / 2;
                imagePanel.setScale( Math.max( 0.25, Math.min( 16, newScale ) ) );
                // Refreshes the percentage shown, since the panel itself tells no one of scale
                // changes.
                updateStatusBar();
            }
        } );

        parent.setLayout( new BorderLayout() );
        // The scroll pane reads the panel's preferred size, so zooming grows or shrinks the
        // scrollable area.
        parent.add( new JScrollPane( imagePanel ), BorderLayout.CENTER );
        parent.add( statusBar, BorderLayout.PAGE_END );
    }


    private void updateStatusBar()
    {
        // Example: scale 0.5 with a 640x480 image shows "640 x 480 pixels - 50%"; the size is that
        // of the unscaled image, and the percentage is rounded.
        int scaledInt = ( int ) Math.round( imagePanel.getScale() * 100 );
        String displayText = String.format( "%d x %d pixels - %d%%", image.getWidth(), image.getHeight(), scaledInt );
        statusBar.setText( displayText );
    }


    private void onSaveImage()
    {
        JFileChooser fc = new JFileChooser();
        fc.setFileFilter( new FileNameExtensionFilter( "Portable Network Graphics File (.png)", "png" ) );

        int returnVal = fc.showSaveDialog( null );
        if ( returnVal == JFileChooser.APPROVE_OPTION )
        {
            File file = fc.getSelectedFile();
            // A name without an extension gets ".png" appended; a name with any other extension is
            // kept as it is, though the data written is still PNG.
            if ( FilenameUtils.getExtension( file.getPath() ).isEmpty() )
                file = new File( file.getPath() + ".png" );
            try
            {
                ImageIO.write( image, "PNG", file );
            }
            catch ( IOException exc )
            {
                // A write failure is shown to the user and logged, not rethrown, so the frame
                // stays usable.
                JOptionPane.showMessageDialog( null, "Could not write image file", "Save image",
                        JOptionPane.ERROR_MESSAGE );

                logger.logException( exc );
            }
        }
    }


    private void onRotateImage( int angle )
    {
        // The rotated image replaces the field so later saves and status updates use it;
        // changeImage then resizes and repaints the panel at the current scale.
        image = ImageUtils.rotate( image, angle );
        imagePanel.changeImage( image );
        updateStatusBar();
    }
}
