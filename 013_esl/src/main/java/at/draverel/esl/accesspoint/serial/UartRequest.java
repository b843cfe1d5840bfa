/*
 * Empty frame base class; UartSlotRequest extends it.
 */
package at.draverel.esl.accesspoint.serial;

public class UartRequest implements UartFrame {

}
