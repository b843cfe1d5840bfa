/*
 * Lists calculated label values, each with a numeric id and a description; the only constant is
 * BATTERY_CLASSIFICATION with id 0.
 */
package at.draverel.esl.updatetask;

public enum CalculatedLabelValue {

    BATTERY_CLASSIFICATION(0, "Calculated battery status values");

    private final int calculatedLabelValueId;
    private final String description;

    CalculatedLabelValue(final int calculatedLabelValueId, final String description) {
        this.calculatedLabelValueId = calculatedLabelValueId;
        this.description = description;

    }

    public int getCalculatedLabelValueId() {
        return calculatedLabelValueId;
    }

    public String getDescription() {
        return description;
    }
}
