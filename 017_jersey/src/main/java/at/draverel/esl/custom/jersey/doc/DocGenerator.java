/*
 * Collects, in two public static arrays, the classes that a documentation generator works from.
 * The first array holds the REST resource classes. The second holds every enum, element, list,
 * paged-result, task and helper type those resources send or receive. The class has no methods and
 * does nothing with the arrays itself; other code iterates them. A new resource or payload type
 * therefore has to be added here as a class literal, or it is absent from whatever reads these
 * arrays.
 */
package at.draverel.esl.custom.jersey.doc;

import at.draverel.esl.core.ConnectionStatus;
import at.draverel.esl.core.PowerStatus;
import at.draverel.esl.core.SecurityStatus;
import at.draverel.esl.core.Status;
import at.draverel.esl.custom.jersey.level1.resource.AccessPointInfoResource;
import at.draverel.esl.custom.jersey.level1.resource.AccessPointResource;
import at.draverel.esl.custom.jersey.level1.resource.ConfigurationResource;
import at.draverel.esl.custom.jersey.level1.resource.FirmwareResource;
import at.draverel.esl.custom.jersey.level1.resource.LabelEventResource;
import at.draverel.esl.custom.jersey.level1.resource.LabelInfoHistoryResource;
import at.draverel.esl.custom.jersey.level1.resource.LabelInfoResource;
import at.draverel.esl.custom.jersey.level1.resource.LabelResource;
import at.draverel.esl.custom.jersey.level1.resource.Level1ExportResource;
import at.draverel.esl.custom.jersey.level1.resource.Level1ImportResource;
import at.draverel.esl.custom.jersey.level1.resource.LicenseResource;
import at.draverel.esl.custom.jersey.level1.resource.ProblemResource;
import at.draverel.esl.custom.jersey.level1.resource.ServiceStatusResource;
import at.draverel.esl.custom.jersey.level1.resource.TagResource;
import at.draverel.esl.custom.jersey.level1.resource.TaskResource;
import at.draverel.esl.custom.jersey.level1.resource.TemplateResource;
import at.draverel.esl.custom.jersey.level1.resource.TransactionResource;
import at.draverel.esl.custom.jersey.level1.resource.UpdateStatusResource;
import at.draverel.esl.custom.jersey.level2.resource.ArticleResource;
import at.draverel.esl.custom.jersey.level2.resource.Level2ExportResource;
import at.draverel.esl.custom.jersey.level2.resource.Level2ImportResource;
import at.draverel.esl.custom.jersey.level2.resource.MatchingResource;
import at.draverel.esl.custom.jersey.level3.resource.ArticleStoreResource;
import at.draverel.esl.custom.jersey.level3.resource.Level3ExportResource;
import at.draverel.esl.custom.jersey.level3.resource.Level3ImportResource;
import at.draverel.esl.flashing.LEDColor;
import at.draverel.esl.flashing.LEDPattern;
import at.draverel.esl.tasks.TaskType;
import at.draverel.esl.type.BasicType;
import at.draverel.esl.type.wrapper.element.ESLAccessPoint;
import at.draverel.esl.type.wrapper.element.ESLAccessPointConfiguration;
import at.draverel.esl.type.wrapper.element.ESLAccessPointRegistration;
import at.draverel.esl.type.wrapper.element.ESLArticle;
import at.draverel.esl.type.wrapper.element.ESLConfiguration;
import at.draverel.esl.type.wrapper.element.ESLFirmware;
import at.draverel.esl.type.wrapper.element.ESLLabel;
import at.draverel.esl.type.wrapper.element.ESLLabelEvent;
import at.draverel.esl.type.wrapper.element.ESLLabelInfo;
import at.draverel.esl.type.wrapper.element.ESLLabelInfoHistory;
import at.draverel.esl.type.wrapper.element.ESLLabelStatistics;
import at.draverel.esl.type.wrapper.element.ESLLabelType;
import at.draverel.esl.type.wrapper.element.ESLLicense;
import at.draverel.esl.type.wrapper.element.ESLLoggingEntry;
import at.draverel.esl.type.wrapper.element.ESLMatching;
import at.draverel.esl.type.wrapper.element.ESLProblem;
import at.draverel.esl.type.wrapper.element.ESLServiceStatus;
import at.draverel.esl.type.wrapper.element.ESLServiceStatusProperty;
import at.draverel.esl.type.wrapper.element.ESLTag;
import at.draverel.esl.type.wrapper.element.ESLTemplate;
import at.draverel.esl.type.wrapper.element.ESLTransaction;
import at.draverel.esl.type.wrapper.element.ESLTransactionStatusInfo;
import at.draverel.esl.type.wrapper.element.ESLUnlockCode;
import at.draverel.esl.type.wrapper.element.ESLUpdateStatus;
import at.draverel.esl.type.wrapper.element.ESLUpdatedArticle;
import at.draverel.esl.type.wrapper.element.ESLUser;
import at.draverel.esl.type.wrapper.list.ESLAccessPointPagedResult;
import at.draverel.esl.type.wrapper.list.ESLAccessPointRegistrationList;
import at.draverel.esl.type.wrapper.list.ESLAccessPointRegistrationPagedResult;
import at.draverel.esl.type.wrapper.list.ESLArticleList;
import at.draverel.esl.type.wrapper.list.ESLArticlePagedResult;
import at.draverel.esl.type.wrapper.list.ESLConfigurationList;
import at.draverel.esl.type.wrapper.list.ESLConfigurationPagedResult;
import at.draverel.esl.type.wrapper.list.ESLFirmwarePagedResult;
import at.draverel.esl.type.wrapper.list.ESLLabelEventPagedResult;
import at.draverel.esl.type.wrapper.list.ESLLabelInfoHistoryPagedResult;
import at.draverel.esl.type.wrapper.list.ESLLabelInfoPagedResult;
import at.draverel.esl.type.wrapper.list.ESLLabelList;
import at.draverel.esl.type.wrapper.list.ESLLabelStatisticsList;
import at.draverel.esl.type.wrapper.list.ESLLabelTypeList;
import at.draverel.esl.type.wrapper.list.ESLLicenseList;
import at.draverel.esl.type.wrapper.list.ESLLicensePagedResult;
import at.draverel.esl.type.wrapper.list.ESLLoggingEntryPagedResult;
import at.draverel.esl.type.wrapper.list.ESLMatchingList;
import at.draverel.esl.type.wrapper.list.ESLMatchingPagedResult;
import at.draverel.esl.type.wrapper.list.ESLProblemList;
import at.draverel.esl.type.wrapper.list.ESLTagPagedResult;
import at.draverel.esl.type.wrapper.list.ESLTemplatePagedResult;
import at.draverel.esl.type.wrapper.list.ESLTransactionList;
import at.draverel.esl.type.wrapper.list.ESLUnlockCodeList;
import at.draverel.esl.type.wrapper.list.ESLUpdateStatusPagedResult;
import at.draverel.esl.type.wrapper.list.ESLUpdatedArticleList;
import at.draverel.esl.type.wrapper.list.ESLUserList;
import at.draverel.esl.type.wrapper.list.ESLUserPagedResult;
import at.draverel.esl.type.wrapper.task.ESLAnimationTask;
import at.draverel.esl.type.wrapper.task.ESLFlashingTask;
import at.draverel.esl.type.wrapper.task.ESLImageTask;
import at.draverel.esl.type.wrapper.task.ESLNDEFTask;
import at.draverel.esl.type.wrapper.task.ESLPingTask;
import at.draverel.esl.type.wrapper.task.ESLRefreshTask;
import at.draverel.esl.type.wrapper.task.ESLResetTask;
import at.draverel.esl.type.wrapper.task.ESLSwitchPageTask;
import at.draverel.esl.type.wrapper.task.ESLTaskOrder;
import at.draverel.esl.type.wrapper.task.ESLTemplateTask;
import at.draverel.esl.type.wrapper.type.ESLBasicLED;
import at.draverel.esl.type.wrapper.type.ESLFlash;
import at.draverel.esl.type.wrapper.type.ESLLED;
import at.draverel.esl.type.wrapper.type.ESLNDEFMessage;
import at.draverel.esl.type.wrapper.type.ESLNDEFMessageType;
import at.draverel.esl.updatetask.TaskPriority;
import at.draverel.toolkit.problem.ProblemSeverity;

/**
 * Lists the REST resource classes and the types they exchange, for generating the API documentation.
 */
public class DocGenerator {

    /**
     * Has 25 entries, grouped by the comments into Level1 (17), Level2 (4), Level3 (3) and Custom
     * (1). FirmwareResource comes from the level1 resource package but is listed under Custom at
     * the end. The groups are for readability only: the array is a flat list, and nothing here
     * checks for duplicates. A resource class named twice would simply appear twice to any
     * consumer. Keep each new resource in the group that matches its level so the list stays easy
     * to scan.
     */
    public static Class<?>[] RESOURCE_CLASSES = {
            // Level1
            AccessPointInfoResource.class,
            AccessPointResource.class,
            ConfigurationResource.class,
            LabelEventResource.class,
            LabelInfoResource.class,
            LabelInfoHistoryResource.class,
            LabelResource.class,
            Level1ExportResource.class,
            Level1ImportResource.class,
            LicenseResource.class,
            ProblemResource.class,
            ServiceStatusResource.class,
            TagResource.class,
            TaskResource.class,
            TemplateResource.class,
            TransactionResource.class,
            UpdateStatusResource.class,
            // Level2
            ArticleResource.class,
            Level2ExportResource.class,
            Level2ImportResource.class,
            MatchingResource.class,
            // Level3
            ArticleStoreResource.class,
            Level3ExportResource.class,
            Level3ImportResource.class,
            // Custom
            FirmwareResource.class
    };

    /**
     * Lists the exchanged types with no duplicates, grouped by comments. Enum types come first,
     * except LEDColor and LEDPattern, which sit with the flashing types. Then come statistics, the
     * Level1 element, list and paged-result wrappers, Level1 tasks, Level2, Level3, flashing, NDEF
     * and custom types. The order within a group is not alphabetical; for example, ESLUser and its
     * lists sit between ESLConfiguration and ESLConfigurationList. ESLFlashingTask and ESLNDEFTask
     * are tasks but are listed under their feature groups rather than under Level1 - Task. As with
     * the resource array, nothing enforces the grouping or guards against a repeated entry.
     */
    public static Class<?>[] TYPE_CLASSES =  {
            // Enums
            ConnectionStatus.class,
            PowerStatus.class,
            ProblemSeverity.class,
            SecurityStatus.class,
            Status.class,
            TaskPriority.class,
            TaskType.class,
            BasicType.class,
            // Statistics
            ESLLabelStatistics.class,
            ESLLabelStatisticsList.class,
            // Level1
            ESLAccessPoint.class,
            ESLAccessPointConfiguration.class,
            ESLAccessPointPagedResult.class,
            ESLAccessPointRegistration.class,
            ESLAccessPointRegistrationList.class,
            ESLAccessPointRegistrationPagedResult.class,
            ESLConfiguration.class,
            ESLUser.class,
            ESLUserList.class,
            ESLUserPagedResult.class,
            ESLConfigurationList.class,
            ESLConfigurationPagedResult.class,
            ESLLabel.class,
            ESLLabelEvent.class,
            ESLLabelEventPagedResult.class,
            ESLLabelList.class,
            ESLLabelInfo.class,
            ESLLabelInfoPagedResult.class,
            ESLLabelInfoHistory.class,
            ESLLabelInfoHistoryPagedResult.class,
            ESLLicense.class,
            ESLLicenseList.class,
            ESLLicensePagedResult.class,
            ESLProblem.class,
            ESLProblemList.class,
            ESLServiceStatus.class,
            ESLServiceStatusProperty.class,
            ESLTag.class,
            ESLTagPagedResult.class,
            ESLTemplate.class,
            ESLTemplatePagedResult.class,
            ESLTransaction.class,
            ESLTransactionList.class,
            ESLTransactionStatusInfo.class,
            ESLUnlockCode.class,
            ESLUnlockCodeList.class,
            ESLUpdateStatus.class,
            ESLUpdateStatusPagedResult.class,
            // Level1 - Task
            ESLImageTask.class,
            ESLAnimationTask.class,
            ESLRefreshTask.class,
            ESLPingTask.class,
            ESLResetTask.class,
            ESLSwitchPageTask.class,
            ESLTaskOrder.class,
            ESLTemplateTask.class,
            // Level2
            ESLMatching.class,
            ESLMatchingList.class,
            ESLMatchingPagedResult.class,
            ESLUpdatedArticle.class,
            ESLUpdatedArticleList.class,
            // Level3
            ESLArticle.class,
            ESLArticleList.class,
            ESLArticlePagedResult.class,
            ESLLabelType.class,
            ESLLabelTypeList.class,
            // Flashtext - Flasher
            ESLFlashingTask.class,
            ESLBasicLED.class,
            LEDColor.class,
            LEDPattern.class,
            // NDEF
            ESLNDEFTask.class,
            ESLNDEFMessage.class,
            ESLNDEFMessageType.class,
            // Custom

            ESLFirmwarePagedResult.class,
            ESLFirmware.class,

            ESLLoggingEntry.class,
            ESLLoggingEntryPagedResult.class,

            ESLLED.class,
            ESLFlash.class

    };



}
