/*
 * Declares what every update task exposes: address, priority and registration need.
 */
package at.draverel.esl.updatetask;

import at.draverel.esl.wireless.Address;

public interface UpdateTask {

    public Address getAddress();
    public TaskPriority getPriority();
    public boolean isRegistrationRequired();

}
