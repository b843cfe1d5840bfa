package at.draverel.esl.soap;

import at.draverel.esl.soap.xml.ESLSoapAccessPointConfiguration;
import at.draverel.esl.soap.xml.ESLSoapAccessPointService;
import at.draverel.esl.soap.xml.ESLSoapDate;
import at.draverel.esl.soap.xml.ESLSoapDateRange;
import at.draverel.esl.soap.xml.ESLSoapLabelSerial;
import at.draverel.esl.soap.xml.ESLSoapServiceStatus;
import at.draverel.esl.soap.xml.ESLSoapUpdateStatus;

import javax.jws.WebMethod;
import javax.jws.WebParam;

/**
 * This is the interface definition for communication between IT system and ESL server
 */
public interface ESLSoap {

    /**
     * Set to the namespace used in the WSDL of this interface
     */
    public static final String SOAP_SERVICE_NAMESPACE = "http://www.esl-service.example/";


    @WebMethod
    public ESLSoapServiceStatus getServiceStatus();


    /**
     * What is the basic status of the tag with ID tagID?
     * @param tagID The ID of the tag
     * @return The tag status
     * @throws ESLSoapException If no tag with id tagID found
     */
    @WebMethod(operationName = "ReportBasicTagDetails")
    public ESLSoapLabelSerial
        reportBasicTagDetails(@WebParam(
                                  name = "tagID") String tagID) throws Exception;


    /**
     * What tags are reported as inactive (by the server)?
     * @return The tag status list
     * @throws ESLSoapException If no inactive tags found
     */
    @WebMethod(operationName = "ReportAllInactiveTags")
    public ESLSoapLabelSerial[]
        reportAllInactiveTags() throws Exception;


    /**
     * Download and update tag from an URL
     * @param tagID The ID of the tag to update
     * @param imageUrl URL of the image to download
     * @return whether the update task was added
     */
    @WebMethod(operationName = "UpdateTagFromUrl")
    public boolean
        updateTagFromUrl(@WebParam(
                             name = "tagID") String tagID,
                         @WebParam(
                             name = "imageUrl") String imageUrl);


    /**
     * Update tag from a file
     * @param tagID The ID of the tag to update
     * @param imageFilePath Path of the image to update from
     * @return whether the update task was added
     */
    @WebMethod(operationName = "UpdateTagFromFile")
    public boolean
        updateTagFromFile(@WebParam(
                              name = "tagID") String tagID,
                          @WebParam(
                              name = "imageFilePath") String imageFilePath);


    /**
     * Update tag form an image
     * @param tagID The ID of the tag to update
     * @param byteImage Image to update from
     * @return whether the update task was added
     */
    @WebMethod(operationName = "UpdateTagFromImage")
    public boolean
        updateTagFromImage(@WebParam(
                               name = "tagID") String tagID,
                           @WebParam(
                               name = "byteImage") byte[] byteImage);


    /**
     * Ping an access point
     * @param accessPointID The ID of the access point
     * @return The service and connection status of the specified access point
     */
    @WebMethod(operationName = "PingAccessPoint")
    public ESLSoapAccessPointService
        pingAccessPoint(@WebParam(
                            name = "accessPointID") String accessPointID) throws Exception;


    /**
     * Information about all access points
     * @return The basic service and connection status of all access points
     */
    @WebMethod(operationName = "PingAllAccessPoints")
    public ESLSoapAccessPointService[]
        pingAllAccessPoints() throws Exception;


    /**
     * Information about all registered tags
     * @return The tag status list
     * @throws ESLSoapException If no tags are registered
     */
    @WebMethod(operationName = "PingAllRegisteredTags")
    public ESLSoapLabelSerial[]
        pingAllRegisteredTags() throws Exception;


    /**
     * When was the last wakeup time of the specified tag
     * @param tagID The ID of the tag
     * @return When the tag with tagID was last seen
     * @throws ESLSoapException If the tag or its wakeup time is not found
     */
    @WebMethod(operationName = "PingTag")
    public ESLSoapDate
        pingTag(@WebParam(
                    name = "tagID") String tagID) throws Exception;


    /**
     * Register a new access point configuration file.
     * @param accessPointConfiguration The new access point configuration (will be ignored)
     * @return To show the operation was created
     */
    @WebMethod(operationName = "RegisterAccessPoint")
    public boolean
        registerAccessPoint(@WebParam(
                                name =
                                "accessPointConfiguration") ESLSoapAccessPointConfiguration accessPointConfiguration);


    /**
     * Unregister old access point(s) by access point ID
     * @param accessPointID The ID of the old access pint (will be ignored)
     * @return To show the operation was created
     */
    @WebMethod(operationName = "UnregisterAccessPoint")
    public boolean
        unregisterAccessPoint(@WebParam(
                                  name = "accessPointID") String accessPointID);


    /**
     * Replace an old access point ID with a a new access point ID. Ignored!
     * @param oldAccessPointID The ID of the old access point
     * @param newAccessPointID The ID of the new access point
     * @return To show the operation was created
     */
    @WebMethod(operationName = "ReplaceAccessPoint")
    public boolean
        replaceAccessPoint(@WebParam(
                               name = "oldAccessPointID") String oldAccessPointID,
                           @WebParam(
                               name = "newAccessPointID") String newAccessPointID);


    /**
     * Register a new tag
     * @param tagID new tag id
     * @return To show the operation was created
     */
    @WebMethod(operationName = "RegisterTag")
    public boolean
        registerTag(@WebParam(
                        name = "tagID") String tagID);


    /**
     * Unregister old tag
     * @param tagID The ID of the old tag
     * @return To show the operation was created
     */
    @WebMethod(operationName = "UnregisterTag")
    public boolean
        unregisterTag(@WebParam(
                          name = "tagID") String tagID);


    /**
     * Replace an old tag ID with a a new tag ID
     * @param oldTagID The old tag ID
     * @param newTagID The new tag ID
     * @return To show the operation was created
     */
    @WebMethod(operationName = "ReplaceTag")
    public boolean
        replaceTag(@WebParam(
                       name = "oldTagID") String oldTagID,
                   @WebParam(
                       name = "newTagID") String newTagID);


    /**
     * Tag errors for all tags linked to this access point
     * @return The update status list
     * @throws ESLSoapException If no tag errors
     */
    @WebMethod(operationName = "ReportRegisteredTagErrors")
    public ESLSoapUpdateStatus[]
        reportRegisteredTagErrors() throws Exception;


    /**
     * Tag errors for all tags linked to this access point in a dateRange
     * @param dateRange The date range for which messages are requested
     * @return The update status list
     * @throws ESLSoapException If no parameters set or no tag error found
     */
    @WebMethod(operationName = "ReportRegisteredTagErrorsByDate")
    public ESLSoapUpdateStatus[]
        reportRegisteredTagErrorsByDate(@WebParam(
                                            name = "dateRange") ESLSoapDateRange dateRange) throws Exception;

}
