/*
 * Data command for an animation update: both constructors build the same command header and differ
 * only in passing the payload bytes or just a data size to the parent. The frame count is read
 * once from the task and is used only by toString.
 */
package at.draverel.esl.accesspoint.command;

import at.draverel.esl.accesspoint.TransmissionSettings;
import at.draverel.esl.core.security.Key;
import at.draverel.esl.updatetask.AnimationUpdateTask;

public class AnimationDataCommand extends CommittedDataCommand<AnimationUpdateTask> {

	public static final int ANIMATION_IMAGE = 0x20;
	public static final int DATA_PRELOAD_IMAGE = 0x40;

	private final int numberOfFrames;

	public AnimationDataCommand(AnimationUpdateTask updateTask, Key key,
	                            TransmissionSettings transmissionSettings, int dataTransmissionId) {
		// The header puts the preload or animation bit above the page index, so page 2 gives 0x22
		// normally and 0x42 for a preload; page indexes below 0x20 keep the index apart from those
		// bits.
		super(updateTask.getTaskId(),
				(updateTask.isPreload() ? DATA_PRELOAD_IMAGE : ANIMATION_IMAGE) | updateTask.getPage().getPageIndex(),
				updateTask,
				key,
				updateTask.getData(),
				updateTask.getCompressionProperties(),
				transmissionSettings,
				dataTransmissionId);
		numberOfFrames = updateTask.getAnimationData().size();
	}

	public AnimationDataCommand(AnimationUpdateTask updateTask, Key key, int dataSize,
	                            TransmissionSettings transmissionSettings, int dataTransmissionId) {
		super(updateTask.getTaskId(),
				(updateTask.isPreload() ? DATA_PRELOAD_IMAGE : ANIMATION_IMAGE) | updateTask.getPage().getPageIndex(),
				updateTask,
				key,
				dataSize,
				updateTask.getCompressionProperties(),
				transmissionSettings,
				dataTransmissionId);
		numberOfFrames = updateTask.getAnimationData().size();
	}

	@Override
	public String toString() {
		AnimationUpdateTask updateTask = getUpdateTask();
		int page = updateTask.getPage().getPageIndex();
		boolean preload = updateTask.isPreload();
		return String.format("ANIMATION %s, page=%s, preload=%b, numberOfImages=%d",
				super.toString(), page, preload, numberOfFrames);
	}
}
