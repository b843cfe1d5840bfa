/*
 * Carries a transaction's progress counters and timestamps as the JAXB-bound XML type
 * TransactionStatusInfo. Instances come either from the generic mapping in ESLWrapper through
 * wrap, or from a direct field-by-field copy of a persistence record in fromTransactionStatusInfo.
 */
package at.draverel.esl.type.wrapper.element;

import at.draverel.esl.persistence.record.TransactionStatusInfo;
import at.draverel.esl.type.wrapper.ESLWrapper;
import at.draverel.esl.type.wrapper.MappingException;

import java.util.Date;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "TransactionStatusInfo")
@XmlRootElement(name = "TransactionStatusInfo")
public class ESLTransactionStatusInfo {

    /**
     * The id, finished and failed fields are written as attributes of the root element, while
     * every other field becomes a child element.
     */
    @XmlAttribute(required = true)
    public long id;

    @XmlAttribute(required = true)
    public boolean finished;

    @XmlAttribute(required = true)
    public boolean failed;

    @XmlElement
    public String Title;

    @XmlElement
    public Long ExternalId;

    @XmlElement(required = true)
    public int TotalUpdates;

    @XmlElement(required = true)
    public int FinishedUpdates;

    @XmlElement(required = true)
    public int ErrorUpdates;

    @XmlElement(required = true)
    public Date StartedTime;

    @XmlElement(required = true)
    public Date LastUpdateTime;

    /**
     * Delegates to the shared ESLWrapper with the source and target classes, so any mapping
     * failure surfaces as the checked MappingException.
     */
    public static ESLTransactionStatusInfo wrap(TransactionStatusInfo transactionStatus) throws MappingException {
        return ESLWrapper.wrap(transactionStatus, TransactionStatusInfo.class, ESLTransactionStatusInfo.class);
    }

    /**
     * Copies the record directly and declares no checked exception, unlike wrap.
     */
    public static ESLTransactionStatusInfo fromTransactionStatusInfo(TransactionStatusInfo transactionStatus) {
        final ESLTransactionStatusInfo wrapper = new ESLTransactionStatusInfo();
        wrapper.id = transactionStatus.getId();
        wrapper.finished = transactionStatus.isFinished();
        wrapper.failed = transactionStatus.isFailed();

        wrapper.Title = transactionStatus.getTitle();
        wrapper.ExternalId = transactionStatus.getExternalId();
        wrapper.TotalUpdates = transactionStatus.getTotalUpdates();
        wrapper.FinishedUpdates = transactionStatus.getFinishedUpdates();
        wrapper.ErrorUpdates = transactionStatus.getErrorUpdates();
        // Both timestamps are converted with toDate and have no null check, so the record must
        // carry a start time and a last-update time.
        wrapper.StartedTime = transactionStatus.getStartedTime().toDate();
        wrapper.LastUpdateTime = transactionStatus.getLastUpdateTime().toDate();
        return wrapper;
    }
}
