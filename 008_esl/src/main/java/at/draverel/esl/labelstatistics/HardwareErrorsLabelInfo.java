/*
 * Counts labels by whether their error record reports hardware errors, with one instance per
 * HardwareErrors value. process sorts each label into one of three cases: no error record goes to
 * UNKNOWN, a record whose hasErrors is true goes to HAS_HARDWARE_ERRORS, and any other record goes
 * to HAS_NO_HARDWARE_ERRORS. Only the instance for that case increments its count.
 */
package at.draverel.esl.labelstatistics;

import at.draverel.esl.persistence.record.LabelInfo;

/**
 * This class is responsible for the statistics of hardware errors.
 *
 */
public class HardwareErrorsLabelInfo extends LabelStatistics {

    private final HardwareErrors hardwareErrors;

    /**
     * Each constant pairs the string returned by getIdentifier with the text returned by
     * getDescription.
     */
    public enum HardwareErrors {
        HAS_HARDWARE_ERRORS("HARDWARE_ERRORS", "Device has hardware errors"),
        HAS_NO_HARDWARE_ERRORS("NO_HARDWARE_ERRORS", "Device has no hardware errors"),
        UNKNOWN("UNKNOWN", "Unknown hardware error status");

        private final String identifier;
        private final String description;

        HardwareErrors(String identifier, String description) {
            this.identifier = identifier;
            this.description = description;
        }

        public String getIdentifier() {
            return identifier;
        }

        public String getDescription() {
            return description;
        }
    }

    public HardwareErrorsLabelInfo(StatisticCategory statisticCategory, HardwareErrors hardwareErrors, int totalLabels) {
        super(statisticCategory, totalLabels);
        this.hardwareErrors = hardwareErrors;
    }

    @Override
    public void process(LabelInfo labelInfo) {
        // A label with no error record never counts toward HAS or HAS_NO, only toward UNKNOWN.
        if (labelInfo.getLabelErrors() == null) {
            if (hardwareErrors.equals(HardwareErrors.UNKNOWN))
                count++;
        }
        else {
            if (labelInfo.getLabelErrors().hasErrors()) {
                if (hardwareErrors.equals(HardwareErrors.HAS_HARDWARE_ERRORS))
                    count++;
            }
            else {
                if (hardwareErrors.equals(HardwareErrors.HAS_NO_HARDWARE_ERRORS))
                    count++;
            }
        }
    }

    @Override
    public String getIdentifier() {
        // A null field is reported with UNKNOWN's identifier and, below, its description.
        return String.format("%s", hardwareErrors == null ? HardwareErrors.UNKNOWN.getIdentifier() : hardwareErrors.getIdentifier());
    }

    @Override
    public String getDescription() {
        return String.format("%s", hardwareErrors == null ? HardwareErrors.UNKNOWN.getDescription() : hardwareErrors.getDescription());
    }
}
