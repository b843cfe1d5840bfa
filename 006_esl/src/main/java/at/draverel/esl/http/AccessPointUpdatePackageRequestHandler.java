/*
 * Serves HTTP endpoints under /service/updatepackage for access point software update packages: an
 * XML list of packages with the access points each fits, a form that forces a package onto chosen
 * access points, and upload, delete and download of package files in the configured package
 * directory. Uploads are buffered in memory, written to disk, validated and deleted again on
 * failure; successful uploads and deletes reload the package dataset. Every file name from a
 * request is reduced to its base name before it touches the disk.
 */
package at.draverel.esl.http;

import at.draverel.esl.admin.platform.config.DeviceMode;
import at.draverel.esl.configuration.Config;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.AccessPointInfoDataset;
import at.draverel.esl.persistence.dataset.AccessPointUpdatePackageDataset;
import at.draverel.esl.persistence.dataset.NoTransaction;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.dataset.TransactionSupplier;
import at.draverel.esl.persistence.record.AccessPointInfo;
import at.draverel.esl.persistence.record.AccessPointUpdatePackageRecord;
import at.draverel.esl.server.provisioning.softwareupdate.AccessPointUpdateInterface;
import at.draverel.esl.update.UpdatePackageMismatchException;
import at.draverel.esl.update.UpdatePackageValidator;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.StreamUtils;
import at.draverel.toolkit.http.HttpFormParser;
import at.draverel.toolkit.http.HttpRequestMethod;
import at.draverel.toolkit.http.MultipartFileParser;
import at.draverel.toolkit.http.Restrict;
import at.draverel.toolkit.http.Route;
import at.draverel.toolkit.http.WebserviceRequest;
import at.draverel.toolkit.http.WebserviceRequestHandler;
import at.draverel.toolkit.http.WebserviceResponse;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;
import at.draverel.toolkit.xml.XMLToolkit;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.xml.bind.DatatypeConverter;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpEntity;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Handler for managing software update packages for access points.
 * Uploading new packages, downloading or forcing a software update.
 */
@Route( route = "/service/updatepackage" )
public class AccessPointUpdatePackageRequestHandler implements WebserviceRequestHandler {

    static ESLLogger logger = ESLLogger.getLogger( AccessPointUpdatePackageRequestHandler.class );

    private final TransactionSupplier transactionSupplier;
    private final AccessPointUpdateInterface accessPointUpdateInterface;
    private final AccessPointUpdatePackageDataset updatePackageDataset;
    private final AccessPointInfoDataset infoDataset;
    /**
     * Checks a written package file for the access point device mode; created per handler rather
     * than passed in.
     */
    private final UpdatePackageValidator packageValidator;
    private final XMLToolkit xmlTookit;

    public AccessPointUpdatePackageRequestHandler(
            TransactionSupplier transactionSupplier,
            AccessPointUpdateInterface accessPointUpdateInterface,
            AccessPointUpdatePackageDataset updatePackageDataset,
            AccessPointInfoDataset infoDataset ) throws InitializationException {

        this.transactionSupplier = transactionSupplier;
        this.accessPointUpdateInterface = accessPointUpdateInterface;
        this.updatePackageDataset = updatePackageDataset;
        this.infoDataset = infoDataset;
        this.packageValidator = new UpdatePackageValidator();
        this.xmlTookit = new XMLToolkit();
    }


    /**
     * Returns an XML list of every stored update package with the ids of the access points it can
     * be forced onto; see toXML for the layout.
     */
    @Restrict
    @Route( method = HttpRequestMethod.GET, route = "force.xml" )
    public void forceSoftwareUpdate( WebserviceRequest request, WebserviceResponse response )
            throws SerializeException, IOException, DatasetException {
        List<AccessPointUpdatePackageRecord> updatePackages = null;
        List<AccessPointInfo> accessPointInfos = null;
        // Both lists are read in one transaction so they reflect the same state; any failure rolls
        // it back and is rethrown wrapped in DatasetException, so no response is sent.
        Transaction<?> transaction = transactionSupplier.newTransaction();
        try {
            updatePackages = updatePackageDataset.queryAll( transaction );
            accessPointInfos = infoDataset.queryAll( transaction );
            transaction.commit();
        }
        catch( Exception exc ) {
            transaction.rollback();
            throw new DatasetException( exc );
        }
        Document document = toXML( updatePackages, accessPointInfos );
        response.respondDocument( document, request.isGzipEncodingAccepted() );
    }

    /**
     * Expects a form body holding a checksum field plus one field per selected access point whose
     * value is its id; the names of those fields are ignored. For example, checksum set to a
     * package's Base64 checksum with fields a=12 and b=14 forces that package onto access points
     * 12 and 14 and answers Forcing update for 2 access point(s).
     */
    @Restrict
    @Route( method = HttpRequestMethod.POST, route = "forceUpdate.html" )
    public void triggerForceUpdate( WebserviceRequest request, WebserviceResponse response )
            throws Exception {
        HttpFormParser formParser = new HttpFormParser( request.getBody() );
        Map<String, String> content = formParser.getContent();
        String checksumString = content.remove( "checksum" );
        // Decodes the same Base64 text that toXML writes into the checksum attribute, so a client
        // can send back the value it received.
        byte[] checksum = DatatypeConverter.parseBase64Binary( checksumString );

        // remaining form values are the ids of the selected access points
        AccessPointUpdatePackageRecord updatePackage = updatePackageDataset.queryByChecksum( checksum );
        if ( updatePackage != null ) {
            // Collections2.transform returns a lazy view: isEmpty and size below parse nothing,
            // and Integer.valueOf runs each time the view is iterated, so a non-numeric value
            // fails during iteration, not here.
            Collection<Integer> accessPointIds = Collections2.transform( content.values(), new Function<String, Integer>() {
                @Override
                public Integer apply( String input ) {
                    return Integer.valueOf( input );
                }
            } );
            // Empty when the form carried only the checksum; nothing is started and a plain
            // message is returned instead of an error.
            if ( !accessPointIds.isEmpty() ) {
                logger.info( "Forcing software update for %d access points.", accessPointIds.size() );
                // The force request and its commit share one transaction; on failure it is rolled
                // back and the original exception rethrown, so no success message goes out.
                Transaction<?> transaction = transactionSupplier.newTransaction();
                try {
                    accessPointUpdateInterface.forceSoftwareUpdate( accessPointIds, updatePackage, transaction );
                    transaction.commit();
                }
                catch( Exception exc ) {
                    transaction.rollback();
                    throw exc;
                }
                response.respondMessage( String.format( "Forcing update for %d access point(s)", accessPointIds.size() ) );
            }
            else {
                response.respondMessage( "No access points selected." );
            }
        }
        else {
            logger.warn( "Software update package not found" );
            response.respondBadRequest();
        }
    }

    /**
     * Builds a ForceAccessPointSoftwareUpdate root with one UpdatePackage element per package,
     * carrying id, version, required version, file name, type and Base64 checksum, and nested
     * AccessPoint elements holding just an id. A package is listed even when no access point
     * matches it.
     */
    private Document toXML( List<AccessPointUpdatePackageRecord> updatePackages, List<AccessPointInfo> accessPointInfos ) {
        Document document = xmlTookit.newDocument();
        Element root = document.createElement( "ForceAccessPointSoftwareUpdate" );
        document.appendChild( root );
        for ( AccessPointUpdatePackageRecord updatePackage : updatePackages ) {
            Element element = document.createElement( "UpdatePackage" );
            element.setAttribute( "id", updatePackage.getId().toString() );
            element.setAttribute( "version", updatePackage.getUpdateVersion().toString() );
            element.setAttribute( "required-version", updatePackage.getRequiredVersion().toString() );
            element.setAttribute( "filename", updatePackage.getUpdatePackageFileName() );
            element.setAttribute( "type", updatePackage.getAccessPointType() );
            element.setAttribute( "checksum", DatatypeConverter.printBase64Binary( updatePackage.getChecksum() ) );
            for ( AccessPointInfo accessPointInfo : accessPointInfos ) {
                // An access point is nested only when isDiscovered is false and its type
                // identifier equals the package type; a package with a null type gets none. For
                // example, a package of type X lists access points 3 and 7 if both have type X and
                // are not discovered, while one of type Y is skipped.
                if ( !accessPointInfo.isDiscovered() &&
                        ( ( updatePackage.getAccessPointType() != null ) && updatePackage.getAccessPointType()
                                .equals( accessPointInfo.getTypeIdentifier() ) ) ) {
                    Element accessPointElement = document.createElement( "AccessPoint" );
                    accessPointElement.setAttribute( "id", accessPointInfo.getAccessPointId().toString() );
                    element.appendChild( accessPointElement );
                }
            }
            root.appendChild( element );
        }
        return document;
    }


    /**
     * Accepts a multipart upload of one package file, in this order: check content type and target
     * directory, buffer the file, check its extension, replace any file of that name on disk,
     * validate it, then reload the dataset. Every rejection answers 400 with a message, except a
     * non-multipart body, which gets a plain bad request.
     */
    @Restrict
    @Route( method = HttpRequestMethod.POST, route = "upload.html" )
    public void uploadSoftwareUpdate( WebserviceRequest request, WebserviceResponse response )
            throws IOException, SerializeException {
        HttpEntity body = request.getBody();
        if ( body.getContentType().getValue().contains( "multipart/form-data" ) ) {
            String updatePackagePath = Config.getAccessPointUpdatePackagePath();
            MultipartFileParser parser = new MultipartFileParser();
            ByteArrayOutputStream outputStream = null;
            ByteArrayInputStream inputStream = null;
            // Checked, and created if missing, before the body is read, so an unusable configured
            // path rejects the upload without parsing it.
            if ( isDirectoryWritableAndCreateIfNecessary( updatePackagePath ) ) {
                try {
                    outputStream = new ByteArrayOutputStream();
                    // Writes the uploaded bytes into the buffer and returns the file name; a null
                    // name is answered with Could not read update file.
                    String fileName = parser.writeFileFromStream( body, outputStream );
                    if ( fileName != null ) {
                        inputStream = new ByteArrayInputStream( outputStream.toByteArray() );
                        if ( FilenameUtils.isExtension( fileName, AccessPointUpdatePackageDataset.EXTENSIONS ) ) {
                            try {
                                // Directory parts in the uploaded name are dropped: a/b/c.x is
                                // stored as c.x in the package directory.
                                File updateFile = new File( updatePackagePath, new File( fileName ).getName() );
                                // Deleted first so the upload replaces the earlier package of the
                                // same name.
                                if ( updateFile.exists() ) {
                                    FileUtils.deleteQuietly( updateFile );
                                }
                                FileOutputStream fileOutputStream = null;
                                try {
                                    fileOutputStream = new FileOutputStream( updateFile );
                                    IOUtils.copy( inputStream, fileOutputStream );
                                }
                                finally {
                                    StreamUtils.close( fileOutputStream );
                                }
                                // Validation runs on the written file, so a package that fails is
                                // deleted again without the dataset being reloaded.
                                try {
                                    packageValidator.validatePackage( updateFile, DeviceMode.ACCESSPOINT );
                                    updatePackageDataset.reload( NoTransaction.get() );
                                    response.respondMessage( String.format( "Update package %s uploaded.", updateFile.getName() ) );
                                }
                                catch( IOException exc ) {
                                    FileUtils.deleteQuietly( updateFile );
                                    response.respondMessage( String.format( "Failed to validate update file %s: %s",
                                            fileName, exc.getMessage() ), 400 );
                                }
                                catch( UpdatePackageMismatchException exc ) {
                                    FileUtils.deleteQuietly( updateFile );
                                    response.respondMessage( String.format( "Failed to validate update file %s: %s",
                                            fileName, exc.getMessage() ), 400 );
                                }
                            }
                            catch( Exception exception ) {
                                // Any other failure while storing is logged, deletes the file and
                                // answers 400 without the reason.
                                logger.warn( String.format( "Failed to store update file %s: %s", fileName, exception ) );
                                FileUtils.deleteQuietly( new File( updatePackagePath, new File( fileName ).getName() ) );
                                response.respondMessage( String.format( "Failed to store update file %s", fileName ), 400 );
                            }
                        }
                        else {
                            response.respondMessage( String.format( "Wrong update file extension %s", fileName ), 400 );
                        }
                    }
                    else {
                        response.respondMessage( String.format( "Could not read update file" ), 400 );
                    }
                }
                finally {
                    // Closes both buffers on every branch; inputStream stays null when no file
                    // name was read.
                    StreamUtils.close( outputStream );
                    StreamUtils.close( inputStream );
                }
            }
            else {
                response.respondMessage( String.format( "Upload package path is not valid" ), 400 );
            }
        }
        else {
            response.respondBadRequest();
        }
    }


    /**
     * Deletes the file named after the last delete/ segment, reduced to its base name, provided
     * its extension is a package extension; the dataset is reloaded only on success.
     */
    @Restrict
    @Route( method = HttpRequestMethod.GET, route = "delete/.*" )
    public void deleteSoftwareUpdate( WebserviceRequest request, WebserviceResponse response ) throws Exception {
        // substringAfterLast yields an empty string rather than null when delete/ is absent, and
        // an empty name fails the extension check.
        String updateFileName = StringUtils.substringAfterLast( request.getRequestUri().getPath(), "delete/" );
        if ( updateFileName != null && FilenameUtils.isExtension( updateFileName, AccessPointUpdatePackageDataset.EXTENSIONS ) ) {
            File updateFile = new File( Config.getAccessPointUpdatePackagePath(), new File( updateFileName ).getName() );
            if ( !updateFile.exists() ) {
                response.respondMessage( String.format( "Update package file %s not found.", updateFileName ), 400 );
                return;
            }
            // deleteQuietly reports failure by returning false instead of throwing, so the reload
            // happens only when the file was really removed.
            if ( FileUtils.deleteQuietly( updateFile ) ) {
                updatePackageDataset.reload( NoTransaction.get() );
                response.respondMessage( String.format( "Update package file %s deleted.", updateFileName ) );
            }
            else {
                response.respondMessage( String.format( "Could not delete update package %s.", updateFileName ), 400 );
            }
        }
        else {
            response.respondMessage( String.format( "Wrong update file extension %s", updateFileName ), 400 );
        }
    }


    /**
     * Sends the file named after the first download/ segment, reduced to its base name; unlike
     * deletion, no extension is checked, and a missing file gets a not-found response.
     */
    @Restrict
    @Route( method = HttpRequestMethod.GET, route = "download/.*" )
    public void downloadSoftwareUpdate( WebserviceRequest request, WebserviceResponse response ) throws Exception {
        String updateFileName = StringUtils.substringAfter( request.getRequestUri().getPath(), "download/" );
        File updateFile = new File( Config.getAccessPointUpdatePackagePath(), new File( updateFileName ).getName() );
        if ( updateFile.exists() ) {
            response.respondFile( updateFile );
        }
        else {
            response.respondFileNotFound( String.format( "Could not find udpate package file with name: %s", updateFileName ) );
        }
    }

    /**
     * Returns each route pattern unchanged.
     */
    public String getRouteFromPattern( String route ) {
        return route;
    }

    /**
     * True only for a writable directory: an existing path must be a directory, and a missing one
     * is created with its parents and then checked for write access. Any exception, such as the
     * one new File throws for a null path, is logged and gives false.
     */
    private boolean isDirectoryWritableAndCreateIfNecessary( String updatePackagePath ) {
        try {
            File directory = new File( updatePackagePath );
            if ( directory == null ) {
                return false;
            }
            if ( !directory.exists() ) {
                return ( directory.mkdirs() && directory.canWrite() );
            }
            return ( directory.isDirectory() && directory.canWrite() );
        }
        catch( Exception exception ) {
            logger.warn( "Update package path is not valid" );
            return false;
        }
    }
}
