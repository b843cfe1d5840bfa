/*
 * Answers GET requests on the package route by cutting the numeric id out of the path, looking it
 * up in the update package dataset and streaming the stored file, or answering not found. The
 * dataset is injected once and shared, and its records exist only after it has been reloaded, so
 * before that every id is answered as not found.
 */
package at.draverel.esl.http;

import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.AccessPointUpdatePackageDataset;
import at.draverel.esl.persistence.dataset.NoTransaction;
import at.draverel.esl.persistence.record.AccessPointUpdatePackageRecord;
import at.draverel.toolkit.http.HttpRequestMethod;
import at.draverel.toolkit.http.Route;
import at.draverel.toolkit.http.WebserviceRequest;
import at.draverel.toolkit.http.WebserviceRequestHandler;
import at.draverel.toolkit.http.WebserviceResponse;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;

import org.apache.commons.lang.StringUtils;

/**
 * Serves the update packages to LANCOM access points, which fetch them from the URL the LANCOM
 * software update module sends them: /service/updatepackage/lancom/{id}.upx.
 */
@Route( route = "/service/updatepackage/lancom" )
public class LancomUpdatePackageRequestHandler implements WebserviceRequestHandler {

    static ESLLogger logger = ESLLogger.getLogger( LancomUpdatePackageRequestHandler.class );

    private final AccessPointUpdatePackageDataset updatePackageDataset;

    public LancomUpdatePackageRequestHandler( AccessPointUpdatePackageDataset updatePackageDataset ) {
        this.updatePackageDataset = updatePackageDataset;
    }

    /**
     * The pattern allows only digits in the key, which is what lets the text cut out below be
     * parsed as a long.
     */
    @Route( method = HttpRequestMethod.GET, route = ":key.upx", pattern = "[0-9]+" )
    public void downloadUpdatePackage( WebserviceRequest request, WebserviceResponse response )
            throws DatasetException, SerializeException {
        // The id is the text between "lancom/" and ".upx"; for /service/updatepackage/lancom/3.upx
        // it is "3", giving id 3.
        String id = StringUtils.substringBetween( request.getRequestUri().getPath(), "lancom/", ".upx" );
        AccessPointUpdatePackageRecord updatePackage = updatePackageDataset.queryById( Long.parseLong( id ), NoTransaction.get() );
        // A missing record and a record whose file has since gone from disk both lead to the
        // not-found answer, so a file removed between reloads does not fail the request.
        if ( updatePackage != null && updatePackage.getUpdatePackageFile().exists() ) {
            logger.info( "Sending update package %s", updatePackage.getUpdatePackageFileName() );
            response.respondFile( updatePackage.getUpdatePackageFile() );
        }
        else {
            response.respondFileNotFound( String.format( "Could not find update package with id: %s", id ) );
        }
    }

    public String getRouteFromPattern( String route ) {
        return route;
    }
}
