package at.draverel.esl.accesspoint.mode;

/**
 * Operation mode for access point - thick or thin mode.
 */
public enum AccessPointOperationMode
{
    /**
     * Thick access point.
     */
    THICK,

    /**
     * Thin access point.
     */
    THIN,
}
