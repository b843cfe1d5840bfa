/*
 * An abstract base for tasks that carry a payload. Each subclass states through
 * isCompressionAllowed() whether its payload may be compressed.
 */
package at.draverel.esl.updatetask;

import at.draverel.esl.wireless.Address;

import java.util.UUID;

public abstract class DataUpdateTask extends UpdateTask {

  public DataUpdateTask(final UUID id, final Address labelAddress, final TaskPriority priority) {
    super(id, labelAddress, priority);
  }

  public abstract boolean isCompressionAllowed();
}
