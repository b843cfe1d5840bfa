/*
 * Records the final outcome of one task on one label: status, error code, finish time and, when
 * known, radio data from the access point. The short constructor leaves the access point, RSSI,
 * LQI and transmission time null and sets the power status to UNKNOWN. A few getters derive
 * values: a combined status code, whether an access point was assigned, and a 0 to 100 RF quality
 * from RSSI and LQI.
 */
package at.draverel.esl.type;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.PowerStatus;
import at.draverel.esl.core.Status;
import at.draverel.esl.tasks.TaskType;
import at.draverel.toolkit.math.MathUtils;

import java.util.UUID;

import org.joda.time.DateTime;

public class UpdateResult {
    private final LabelId labelId;
    private final TaskType taskType;
    private final UUID taskId;
    private final long externalId;
    private final Status status;
    private final Integer errorCode;
    private final Integer accessPointId;
    private final DateTime finishedAt;
    private final PowerStatus powerStatus;
    private final Integer rssi;
    private final Integer lqi;
    private final Integer transmissionTime;

    public UpdateResult(
            final LabelId labelId,
            final TaskType taskType,
            final UUID taskId,
            final long externalId,
            final Status status,
            final Integer errorCode,
            final Integer accessPointId,
            final DateTime finishedAt,
            final PowerStatus powerStatus,
            final Integer rssi,
            final Integer lqi,
            final Integer transmissionTime) {
        this.labelId = labelId;
        this.taskType = taskType;
        this.taskId = taskId;
        this.externalId = externalId;
        this.status = status;
        this.errorCode = errorCode;
        this.accessPointId = accessPointId;
        this.finishedAt = finishedAt;
        this.powerStatus = powerStatus;
        this.rssi = rssi;
        this.lqi = lqi;
        this.transmissionTime = transmissionTime;
    }

    /**
     * Used when no radio data exists; isAssigned is false and getRFQuality returns 0 for results
     * built this way.
     */
    public UpdateResult(
            final LabelId labelId,
            final TaskType taskType,
            final UUID taskId,
            final long externalId,
            final Status status,
            final Integer errorCode,
            final DateTime finishedAt) {
        this(
                labelId,
                taskType,
                taskId,
                externalId, 
                status,
                errorCode,
                null, 
                finishedAt,
                PowerStatus.UNKNOWN,
                null,
                null,
                null
        );
    }

    public LabelId getLabelId() {
        return labelId;
    }

    public TaskType getTaskType() {
        return taskType;
    }

    public UUID getTaskId() {
        return taskId;
    }

    public long getExternalId() {
        return externalId;
    }

    /**
     * 0 means no external id, the same value TaskOrder uses when none is given.
     */
    public boolean hasExternalId() {
        return externalId != 0;
    }

    public Status getStatus() {
        return status;
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    /**
     * A missing error code counts as 0. Example: status code 200 and error code 3 give 203.
     */
    public int getStatusCode() {
        return status.getCode() + (errorCode == null ? 0 : errorCode.intValue());
    }

    public Integer getAccessPointId() {
        return accessPointId;
    }

    public DateTime getFinishedAt() {
        return finishedAt;
    }

    public PowerStatus getPowerStatus() {
        return powerStatus;
    }

    public Integer getRssi() {
        return rssi;
    }

    public Integer getLqi() {
        return lqi;
    }

    public Integer getTransmissionTime() {
        return transmissionTime;
    }

    /**
     * True only when an access point id was supplied.
     */
    public boolean isAssigned() {
        return accessPointId != null;
    }

    /**
     * Returns 0 when either RSSI or LQI is missing. Otherwise LQI is limited to 0 to 127, the
     * absolute RSSI is limited to 25 to 95, and each is normalized and weighted by 50. The
     * weighted sum is then subtracted from 100. Example: if both normalized values are 0.5, the
     * result is 100 - (25 + 25) = 50. The int cast cuts the result toward zero.
     */
    public int getRFQuality() {
        if (rssi == null || lqi == null) {
            return 0;
        }
        final double lqiLimitedAndNormalized = MathUtils.limitAndNormalize(lqi.intValue(), 0D, 127D);
        // The sign is dropped, so an RSSI of -60 and one of 60 give the same value.
        final double rawRssi = Math.abs(rssi.intValue());
        final double rssiLimitedAndNormalized = MathUtils.limitAndNormalize(rawRssi, 25D, 95D);
        return (int)(100D - (lqiLimitedAndNormalized * 50D + rssiLimitedAndNormalized * 50D));
    }
}
