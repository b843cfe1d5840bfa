/*
 * Data command base that also keeps the update task it was built from and targets that task's
 * address. The first constructor fills in default CompressionProperties. The byte-array
 * constructors hand TransmissionSettings whole to DataCommand, while the size-only one unpacks its
 * maximum window size, maximum payload size and join-request flag into separate arguments.
 */
package at.draverel.esl.accesspoint.command;

import at.draverel.esl.accesspoint.CompressionProperties;
import at.draverel.esl.accesspoint.TransmissionSettings;
import at.draverel.esl.core.security.Key;
import at.draverel.esl.updatetask.DataUpdateTask;

import java.util.UUID;

public abstract class CommittedDataCommand<T extends DataUpdateTask> extends DataCommand {

	private final T updateTask;

	public CommittedDataCommand(UUID id, int commandHeader, T updateTask, Key key, byte[] data,
	                            TransmissionSettings transmissionSettings, int dataTransmissionId) {

		// Delegates with fresh default compression properties, so callers without compression
		// settings still go through the full constructor.
		this(id, commandHeader, updateTask, key, data,
				new CompressionProperties(), transmissionSettings, dataTransmissionId);
	}

	public CommittedDataCommand(UUID id, int commandHeader, T updateTask, Key key, byte[] data,
	                            CompressionProperties compressionProperties,
	                            TransmissionSettings transmissionSettings, int dataTransmissionId) {

		super(id, commandHeader, updateTask.getAddress(), key, data, compressionProperties,
				transmissionSettings, dataTransmissionId);
		this.updateTask = updateTask;
	}

	protected CommittedDataCommand(UUID id, int commandHeader, T updateTask, Key key, int dataSize,
	                            CompressionProperties compressionProperties,
	                            TransmissionSettings transmissionSettings, int dataTransmissionId) {

		super(id, commandHeader, updateTask.getAddress(), key, dataSize, compressionProperties,
				transmissionSettings.getMaxWindowSize(), transmissionSettings.getMaxPayloadSize(),
				transmissionSettings.isJoinRequestAllowed(), dataTransmissionId);
		this.updateTask = updateTask;
	}

	public T getUpdateTask() {

		return updateTask;
	}
}
