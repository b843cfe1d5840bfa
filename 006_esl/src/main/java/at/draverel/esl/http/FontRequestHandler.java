/*
 * Serves HTTP endpoints under /service/font for uploading, deleting and downloading TrueType and
 * OpenType font files in the configured fonts directory. Uploads are buffered in memory, checked
 * by extension and by the font loader, then written over any file of the same name, after which
 * the font dataset is reloaded. File names from requests are reduced to their base name before
 * they touch the disk.
 */
package at.draverel.esl.http;

import at.draverel.esl.configuration.Config;
import at.draverel.esl.persistence.dataset.FontDataset;
import at.draverel.esl.persistence.dataset.NoTransaction;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.StreamUtils;
import at.draverel.toolkit.http.HttpRequestMethod;
import at.draverel.toolkit.http.MultipartFileParser;
import at.draverel.toolkit.http.Restrict;
import at.draverel.toolkit.http.Route;
import at.draverel.toolkit.http.WebserviceRequest;
import at.draverel.toolkit.http.WebserviceRequestHandler;
import at.draverel.toolkit.http.WebserviceResponse;
import at.draverel.toolkit.text.ESLFontLoader;
import at.draverel.toolkit.xml.SerializeException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpEntity;

/**
 * Handles uploading, deleting and downloading of font files.
 */
@Route( route = "/service/font" )
public class FontRequestHandler implements WebserviceRequestHandler {

    /**
     * Reloaded after each successful upload; deletion leaves it untouched.
     */
    private final FontDataset fontDataset;
    /**
     * Used only to check that an uploaded stream holds a valid font.
     */
    private final ESLFontLoader fontLoader;

    public FontRequestHandler( FontDataset fontDataset ) throws InitializationException {
        this.fontDataset = fontDataset;
        fontLoader = new ESLFontLoader();
    }

    /**
     * Answers 400 with a message for a missing file, a wrong extension, an invalid font or any
     * storing failure, and a plain bad request for a non-multipart body.
     */
    @Restrict
    @Route( method = HttpRequestMethod.POST, route = "upload.html" )
    public void uploadFont( WebserviceRequest request, WebserviceResponse response ) throws IOException, SerializeException {
        HttpEntity body = request.getBody();
        if ( body.getContentType().getValue().contains( "multipart/form-data" ) ) {
            MultipartFileParser parser = new MultipartFileParser();
            ByteArrayOutputStream outputStream = null;
            ByteArrayInputStream inputStream = null;
            try {
                outputStream = new ByteArrayOutputStream();
                String fileName = parser.writeFileFromStream( body, outputStream );
                if ( fileName != null ) {
                    inputStream = new ByteArrayInputStream( outputStream.toByteArray() );
                    // isExtension compares exactly, so only all-lower or all-upper case extensions
                    // match: a.ttf and a.TTF pass, a.Ttf is rejected.
                    if ( FilenameUtils.isExtension( fileName, new String[]{"TTF", "ttf", "OTF", "otf"} ) ) {
                        try {
                            // Validation reads the buffered stream before anything is written, so
                            // an invalid font never reaches the fonts directory; the reset that
                            // follows returns to position 0, the default mark of a
                            // ByteArrayInputStream, so the whole file is copied.
                            if ( !fontLoader.isFontValid( inputStream ) ) {
                                response.respondMessage( String.format( "Invalid font file %s", fileName ), 400 );
                                return;
                            }
                            // rewind stream after validation
                            inputStream.reset();
                            // Base name only, so a/b.ttf is stored as b.ttf in the fonts
                            // directory, replacing an existing file of that name.
                            File fontFile = new File( Config.getFontsPath(), new File( fileName ).getName() );
                            if ( fontFile.exists() ) {
                                FileUtils.deleteQuietly( fontFile );
                            }
                            FileOutputStream fileOutputStream = null;
                            try {
                                fileOutputStream = new FileOutputStream( fontFile );
                                // The success message is sent only after both the copy and the
                                // dataset reload have finished without an exception.
                                IOUtils.copy( inputStream, fileOutputStream );
                                // reload fonts
                                fontDataset.reload( NoTransaction.get() );
                                response.respondMessage( String.format( "Font %s uploaded.", fontFile.getName() ) );
                            }
                            finally {
                                StreamUtils.close( fileOutputStream );
                            }
                        }
                        catch( Exception exception ) {
                            // Any failure, including one from the reload, gives 400 without the
                            // reason and is not logged.
                            response.respondMessage( String.format( "Failed to store font file %s", fileName ), 400 );
                        }
                    }
                    else {
                        response.respondMessage( String.format( "Wrong font file extension %s", fileName ), 400 );
                    }
                }
                else {
                    response.respondMessage( String.format( "Could not read font file" ), 400 );
                }
            }
            finally {
                StreamUtils.close( outputStream );
                StreamUtils.close( inputStream );
            }
        }
        else {
            response.respondBadRequest();
        }
    }

    /**
     * Removes the font named after the last delete/ segment; the font dataset is not reloaded,
     * which is why the message asks for a service restart.
     */
    @Restrict
    @Route( method = HttpRequestMethod.GET, route = "delete/.*" )
    public void deleteFont( WebserviceRequest request, WebserviceResponse response ) throws Exception {
        String font = StringUtils.substringAfterLast( request.getRequestUri().getPath(), "delete/" );
        if ( font != null && FilenameUtils.isExtension( font, new String[]{"TTF", "ttf", "OTF", "otf"} ) ) {
            // delete font
            File fontFile = new File( Config.getFontsPath(), new File( font ).getName() );
            if ( !fontFile.exists() ) {
                response.respondMessage( String.format( "Font file %s not found.", font ), 400 );
                return;
            }
            if ( FileUtils.deleteQuietly( fontFile ) ) {
                response.respondMessage( String.format( "Font %s deleted. Restart service to complete the deletion.", font ) );
            }
            else {
                response.respondMessage( String.format( "Could not delete font %s.", font ), 400 );
            }
        }
        else {
            response.respondMessage( String.format( "Wrong font file extension %s", font ), 400 );
        }
    }

    /**
     * Sends the font named after the first download/ segment, reduced to its base name; no
     * extension is checked, and a missing file gets a not-found response.
     */
    @Restrict
    @Route( method = HttpRequestMethod.GET, route = "download/.*" )
    public void downloadFont( WebserviceRequest request, WebserviceResponse response ) throws Exception {
        // download font file
        String fontFileName = StringUtils.substringAfter( request.getRequestUri().getPath(), "download/" );
        File fontFile = new File( Config.getFontsPath(), new File( fontFileName ).getName() );
        if ( fontFile.exists() ) {
            response.respondFile( fontFile );
        }
        else {
            response.respondFileNotFound( String.format( "Could not find font with name: %s", fontFileName ) );
        }
    }

    /**
     * Returns each route pattern unchanged.
     */
    public String getRouteFromPattern( String route ) {
        return route;
    }

}
