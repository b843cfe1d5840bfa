/*
 * Names which end of the ThinAP link a protocol strategy acts for.
 */
package at.draverel.esl.accesspoint.tcp;

public enum ProtocolSide
{
    ACCESS_POINT,
    ACCESS_POINT_CONTROLLER
}
