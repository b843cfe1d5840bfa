package at.draverel.esl.soap;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.Page;
import at.draverel.esl.custom.level1.Level1Interface;
import at.draverel.esl.persistence.DatasetRegistry;
import at.draverel.esl.persistence.dataset.LabelInfoDataset;
import at.draverel.esl.persistence.dataset.NoTransaction;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.record.LabelInfo;
import at.draverel.esl.soap.xml.ESLSoapAccessPointConfiguration;
import at.draverel.esl.soap.xml.ESLSoapAccessPointService;
import at.draverel.esl.soap.xml.ESLSoapDate;
import at.draverel.esl.soap.xml.ESLSoapDateRange;
import at.draverel.esl.soap.xml.ESLSoapLabelSerial;
import at.draverel.esl.soap.xml.ESLSoapServiceStatus;
import at.draverel.esl.soap.xml.ESLSoapUpdateStatus;
import at.draverel.esl.tasks.BinaryImageTask;
import at.draverel.esl.type.TaskOrder;
import at.draverel.esl.update.Update;
import at.draverel.esl.updatetask.TaskPriority;
import at.draverel.toolkit.authentication.UserId;
import at.draverel.toolkit.log.ESLLogger;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;
import javax.jws.WebMethod;
import javax.jws.WebParam;

import org.joda.time.DateTime;

/**
 * This is the implementation definition for communication between IT system and ESL server
 */
public class ESLSoapImpl {

    static ESLLogger logger = ESLLogger.getLogger(ESLSoapImpl.class);

    private final Level1Interface eslService;
    private final DatasetRegistry datasetFactory;


    public ESLSoapImpl(Level1Interface eslService, DatasetRegistry datasetFactory) {
        this.eslService = eslService;
        this.datasetFactory = datasetFactory;
    }


    /**
     * Status details of the ESL server
     * @return service status
     */
    @WebMethod()
    public ESLSoapServiceStatus getServiceStatus() {
        return ESLSoapServiceStatus.createSoapServiceStatus(eslService.getServiceStatus(UserId.SYSTEM));
    }


    /**
     * What is the basic status of the tag with ID tagID?
     * @param tagID The ID of the tag
     * @return The tag status
     * @throws ESLSoapException If no tag with id tagID found
     */
    @WebMethod(operationName = "ReportBasicTagDetails")
    public ESLSoapLabelSerial
        reportBasicTagDetails(@WebParam(
                                  name = "tagID") String tagID) throws Exception {

        try {
            LabelInfo labelSerial =
                datasetFactory.getDataset(LabelInfo.class, LabelInfoDataset.class).queryById(LabelId.fromString(tagID).getId(), NoTransaction.get());
            return ESLSoapLabelSerial.createLabelSerial(labelSerial);
        } catch (Exception exc) {
            logger.logException(exc);

            throw new ESLSoapException("No tag with id " + tagID + " found");
        }
    }


    /**
     * Tags reported as inactive (by the server)
     * @return The tag status list
     * @throws ESLSoapException If no inactive tags found
     */
    @WebMethod(operationName = "ReportAllInactiveTags")
    public ESLSoapLabelSerial[]
        reportAllInactiveTags() throws Exception {
        ArrayList<ESLSoapLabelSerial> inactiveTags = new ArrayList<ESLSoapLabelSerial>();

        Collection<LabelInfo> allLabels =
            datasetFactory.getDataset(LabelInfo.class, LabelInfoDataset.class).queryAll(NoTransaction.get());

        for (LabelInfo labelInfo : allLabels) {
            if (labelInfo.getConnectionStatus().isOffline()) {
                inactiveTags.add(ESLSoapLabelSerial.createLabelSerial(labelInfo));
            }
        }

        if (inactiveTags.size() == 0) {
            throw new ESLSoapException("No inactive tags found");
        }

        return inactiveTags.toArray(new ESLSoapLabelSerial[inactiveTags.size()]);
    }


    /**
     * Add the image for rendering
     * @param tagID The ID of the tag registered
     * @param image which has to be drawn
     * @return To show the operation was created
     */
    private boolean addBinaryImageTask(String tagID, BufferedImage image) {

        try {

            LabelId labelId = LabelId.fromString(tagID);

            if (image != null) {

                BinaryImageTask task =
                    new BinaryImageTask(labelId, TaskPriority.NORMAL, 0l, false, image,
                                        Page.PAGE_0, false);

                TaskOrder taskOrder = new TaskOrder(Collections.singletonList(task));
                eslService.addTasks(taskOrder);
                return true;
            }

        } catch (Exception exc) {
            logger.logException(exc);
        } finally {
            if (image != null) {
                image.flush();
                image = null;
            }
        }
        return false;
    }


    /**
     * Update tag from an URL
     * @param tagID The ID of the tag to update
     * @param imageUrl URL of the image to download
     * @return whether the update task was added
     */
    @WebMethod(operationName = "UpdateTagFromUrl")
    public boolean
        updateTagFromUrl(@WebParam(
                             name = "tagID") String tagID,
                         @WebParam(
                             name = "imageUrl") String imageUrl) {

        try {
            try (InputStream imageStream = new URL(imageUrl).openConnection().getInputStream()) {
                return addBinaryImageTask(tagID, ImageIO.read(imageStream));
            }
        } catch (Exception exc) {
            logger.logException(exc);
        }
        return false;

    }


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
                              name = "imageFilePath") String imageFilePath) {
        try {
            File imageFile = resolveImageFile(imageFilePath);
            if (imageFile == null) {
                logger.info("Image file %s is outside of the working directory", imageFilePath);
                return false;
            }
            return addBinaryImageTask(tagID, ImageIO.read(imageFile));
        } catch (Exception exc) {
            logger.logException(exc);
        }
        return false;
    }


    private File resolveImageFile(String imageFilePath) throws IOException {
        File baseDirectory = new File("").getCanonicalFile();
        File imageFile = new File(baseDirectory, removeLeadingSlashes(imageFilePath)).getCanonicalFile();
        if (!imageFile.toPath().startsWith(baseDirectory.toPath())) {
            return null;
        }
        return imageFile;
    }


    private String removeLeadingSlashes(String from) {
        String to = from;
        while ((to.startsWith("/") || (to.startsWith("\\")))) {
            to = to.substring(1, to.length());
        }
        return to;
    }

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
                               name = "byteImage") byte[] byteImage) {

        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteImage);

        try {
            return addBinaryImageTask(tagID, ImageIO.read(byteArrayInputStream));
        } catch (Exception exc) {
            logger.logException(exc);
        }
        return false;

    }


    /**
     * Ping an access point
     * @param accessPointID The ID of the access point
     * @return always null
     */
    @WebMethod(operationName = "PingAccessPoint")
    public ESLSoapAccessPointService
        pingAccessPoint(@WebParam(
                            name = "accessPointID") String accessPointID) throws Exception {
        return null;
    }


    /**
     * Information about all access points
     * @return The basic service and connection status of all access points
     */
    @WebMethod(operationName = "PingAllAccessPoints")
    public ESLSoapAccessPointService[]
        pingAllAccessPoints() throws Exception {

        ArrayList<ESLSoapAccessPointService> allAccessPoints = new ArrayList<ESLSoapAccessPointService>();

        return allAccessPoints.toArray(new ESLSoapAccessPointService[allAccessPoints.size()]);
    }


    /**
     * Information about all registered tags
     * @return The tag status list
     * @throws ESLSoapException If no tags are registered
     */
    @WebMethod(operationName = "PingAllRegisteredTags")
    public ESLSoapLabelSerial[]
        pingAllRegisteredTags() throws Exception {

        List<ESLSoapLabelSerial> inactiveTags = new ArrayList<ESLSoapLabelSerial>();

        Collection<LabelInfo> allLabels =
            datasetFactory.getDataset(LabelInfo.class, LabelInfoDataset.class).queryAll(NoTransaction.get());

        for (LabelInfo labelInfo : allLabels) {
            inactiveTags.add(ESLSoapLabelSerial.createLabelSerial(labelInfo));
        }

        if (inactiveTags.size() == 0) {
            throw new ESLSoapException("No inactive tags found");
        }

        return inactiveTags.toArray(new ESLSoapLabelSerial[inactiveTags.size()]);
    }


    /**
     * When was the last wakeup time of the specified tag
     * @param tagID The ID of the tag
     * @return When the tag with tagID was last seen
     * @throws ESLSoapException If the tag or its wakeup time is not found
     */
    @WebMethod(operationName = "PingTag")
    public ESLSoapDate
        pingTag(@WebParam(
                    name = "tagID") String tagID) throws Exception {

        try {
            LabelInfo labelSerial =
                datasetFactory.getDataset(LabelInfo.class, LabelInfoDataset.class).queryById(LabelId.fromString(tagID).getId(), NoTransaction.get());

            if (labelSerial == null) {
                logger.info("No tag with id " + tagID + " found");
                throw new ESLSoapException("No tag with id " + tagID + " found");
            }

            DateTime lastWakeUp = labelSerial.getWakeupTime();
            if (lastWakeUp == null) {
                logger.info("No wakeup time for tag " + tagID + " found");
                throw new ESLSoapException("No wakeup time for tag " + tagID + " found");
            }

            ESLSoapDate date = new ESLSoapDate();
            date.date = lastWakeUp.toDate();

            return date;

        } catch (Exception exc) {
            logger.logException(exc);
            throw new ESLSoapException(exc);
        }
    }


    /**
     * Register a new access point configuration file.
     * @param accessPointConfiguration The new access point configuration (will be ignored)
     * @return To show the operation was created
     */
    @WebMethod(operationName = "RegisterAccessPoint")
    public boolean
        registerAccessPoint(@WebParam(
                                name =
                                "accessPointConfiguration") ESLSoapAccessPointConfiguration accessPointConfiguration) {
        return true;
    }


    /**
     * Unregister old access point(s) by access point ID
     * @param accessPointID The ID of the old access pint (will be ignored)
     * @return To show the operation was created
     */
    @WebMethod(operationName = "UnregisterAccessPoint")
    public boolean
        unregisterAccessPoint(@WebParam(
                                  name = "accessPointID") String accessPointID) {
        return true;
    }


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
                               name = "newAccessPointID") String newAccessPointID) {
        return true;
    }


    /**
     * Register a new tag
     * @param tagID new tag id
     * @return To show the operation was created
     */
    @WebMethod(operationName = "RegisterTag")
    public boolean
        registerTag(@WebParam(
                        name = "tagID") String tagID) {
        try {
            long serial = LabelId.fromString(tagID).getId();

            LabelInfo labelSerial =
                datasetFactory.getDataset(LabelInfo.class, LabelInfoDataset.class).queryById(serial, NoTransaction.get());

            if (labelSerial != null) {
                return false;
            }

            labelSerial = new LabelInfo();
            labelSerial.setLabel(serial);

            Transaction<?> transaction = eslService.getTransactionSupplier().newTransaction();
            try {
                datasetFactory.getDataset(LabelInfo.class, LabelInfoDataset.class).store(labelSerial, UserId.SYSTEM, transaction);
                transaction.commit();
            } catch (Exception exc) {
                transaction.rollback();
                throw exc;
            }
            return true;

        } catch (Exception exc) {
            logger.logException(exc);
            return false;
        }
    }


    /**
     * Unregister old tag
     * @param tagID The ID of the old tag
     * @return To show the operation was created
     */
    @WebMethod(operationName = "UnregisterTag")
    public boolean
        unregisterTag(@WebParam(
                          name = "tagID") String tagID) {
        try {
            LabelInfo labelSerial =
                datasetFactory.getDataset(LabelInfo.class, LabelInfoDataset.class).queryById(LabelId.fromString(tagID).getId(), NoTransaction.get());

            if (labelSerial == null) {
                return false;
            }

            Transaction<?> transaction = eslService.getTransactionSupplier().newTransaction();
            try {
                datasetFactory.getDataset(LabelInfo.class, LabelInfoDataset.class).delete(labelSerial, UserId.SYSTEM, transaction);
                transaction.commit();
            } catch (Exception exc) {
                transaction.rollback();
                throw exc;
            }
            return true;

        } catch (Exception exc) {
            logger.logException(exc);
            return false;
        }
    }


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
                       name = "newTagID") String newTagID) {
        try {
            LabelInfo labelSerial =
                datasetFactory.getDataset(LabelInfo.class, LabelInfoDataset.class).queryById(LabelId.fromString(oldTagID).getId(), NoTransaction.get());
            LabelInfo newLabelSerialExists =
                datasetFactory.getDataset(LabelInfo.class, LabelInfoDataset.class).queryById(LabelId.fromString(newTagID).getId(), NoTransaction.get());

            if ((labelSerial == null) || (newLabelSerialExists != null)) {
                return false;
            }
            Transaction<?> transaction = eslService.getTransactionSupplier().newTransaction();
            try {
                // The new tag is stored first, so a refused new tag leaves the old one registered.
                datasetFactory.getDataset(LabelInfo.class, LabelInfoDataset.class).store(
                        new LabelInfo(LabelId.fromString(newTagID), labelSerial.getPin(), labelSerial.getTags()), UserId.SYSTEM, transaction);
                datasetFactory.getDataset(LabelInfo.class, LabelInfoDataset.class).delete(labelSerial, UserId.SYSTEM, transaction);
                transaction.commit();
            } catch (Exception exc) {
                transaction.rollback();
                throw exc;
            }

            return true;

        } catch (Exception exc) {
            logger.logException(exc);
            return false;
        }
    }


    /**
     * Tag errors for all tags linked to this access point
     * @return The update status list
     * @throws ESLSoapException If no tag errors
     */
    @WebMethod(operationName = "ReportRegisteredTagErrors")
    public ESLSoapUpdateStatus[]
        reportRegisteredTagErrors() throws Exception {
        List<ESLSoapUpdateStatus> soapUpdateStatusList = new ArrayList<ESLSoapUpdateStatus>();

        try {
            Collection<Update> updateList = Collections.emptyList();
            for (Update update : updateList) {
                if (update.getRetriesLeft() == 0) {
                    soapUpdateStatusList.add(ESLSoapUpdateStatus.createSoapUpdateStatus(update));
                }
            }

        } catch (Exception exc) {
            logger.logException(exc);
            throw new ESLSoapException(exc);
        }

        if (soapUpdateStatusList.size() == 0) {
            throw new ESLSoapException("No tag errors found");
        }

        return soapUpdateStatusList.toArray(new ESLSoapUpdateStatus[soapUpdateStatusList.size()]);
    }


    /**
     * Tag errors for all tags linked to this access point in a dateRange
     * @param dateRange The date range for which messages are requested
     * @return The update status list
     * @throws ESLSoapException If no parameters set or no tag error found
     */
    @WebMethod(operationName = "ReportRegisteredTagErrorsByDate")
    public ESLSoapUpdateStatus[]
        reportRegisteredTagErrorsByDate(@WebParam(
                                            name = "dateRange") ESLSoapDateRange dateRange) throws Exception {

        List<ESLSoapUpdateStatus> soapUpdateStatusList = new ArrayList<ESLSoapUpdateStatus>();

        if ((dateRange.startDate != null) && (dateRange.endDate != null)) {
            try {
                Collection<Update> updateList = Collections.emptyList();
                for (Update update : updateList) {
                    if (update.getRetriesLeft() == 0) {
                        soapUpdateStatusList.add(ESLSoapUpdateStatus.createSoapUpdateStatus(update));
                    }
                }

            } catch (Exception exc) {
                logger.logException(exc);
                throw new ESLSoapException(exc);
            }
        }

        if (soapUpdateStatusList.size() == 0) {
            throw new ESLSoapException("No tag errors found");
        }

        return soapUpdateStatusList.toArray(new ESLSoapUpdateStatus[soapUpdateStatusList.size()]);
    }
}
