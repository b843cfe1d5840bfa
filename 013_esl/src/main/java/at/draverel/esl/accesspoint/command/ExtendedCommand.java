/*
 * A TransmissionCommand whose header the caller builds complete; it overrides nothing and passes
 * header, address and key through unchanged.
 */
package at.draverel.esl.accesspoint.command;

import at.draverel.esl.core.security.Key;
import at.draverel.esl.wireless.Address;

public class ExtendedCommand extends TransmissionCommand {

    public ExtendedCommand(int commandHeader, Address address, Key key) {
        super(commandHeader, address, key);
    }

}
