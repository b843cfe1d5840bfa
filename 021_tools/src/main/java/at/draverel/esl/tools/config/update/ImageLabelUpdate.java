/*
 * Sends one image to a chosen page on each label, with a preload flag. It creates one
 * BinaryImageTask per label and bundles them into one LabelConfigurationUpdate. Its label filter
 * accepts only labels whose display size equals the image size, while version and power status are
 * always accepted.
 */
package at.draverel.esl.tools.config.update;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.Page;
import at.draverel.esl.core.PowerStatus;
import at.draverel.esl.core.labeltype.LabelType;
import at.draverel.esl.processing.SimpleESLServerProcessing;
import at.draverel.esl.tasks.BinaryImageTask;
import at.draverel.esl.tasks.Task;
import at.draverel.esl.tools.config.LabelFilter;
import at.draverel.esl.tools.config.wizard.ExecutableUpdate;
import at.draverel.esl.tools.config.wizard.LabelConfigurationUpdate;
import at.draverel.esl.updatetask.TaskPriority;
import at.draverel.toolkit.Version;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;

public class ImageLabelUpdate extends AbstractLabelUpdate {

	private final BufferedImage image;
	private final Page page;
	private final boolean preload;

	public ImageLabelUpdate(boolean proceedIfFailed, BufferedImage image, Page page, boolean preload) {
		super(proceedIfFailed);

		this.image = image;
		this.page = page;
		this.preload = preload;
	}

	@Override
	public Collection<ExecutableUpdate> generateTasks(Collection<LabelId> labels, SimpleESLServerProcessing processing) {
		Collection<Task> tasks = new ArrayList<Task>();
		for (LabelId label : labels) {
			// All labels share the same image, page and preload values.
			tasks.add(new BinaryImageTask(label, TaskPriority.DEFAULT, 0, false, image, page, preload));
		}

		Collection<ExecutableUpdate> updates = new ArrayList<ExecutableUpdate>();
		updates.add(new LabelConfigurationUpdate(toString(), tasks, IsProceedIfFailed()));

		return updates;
	}

	@Override
	public LabelFilter getLabelFilter() {
		// A new filter object is created on each call, and it reads the image's size whenever a
		// label is checked.
		return new LabelFilter() {
			@Override
			public boolean isApplicable(Version version) {
				return true;
			}

			@Override
			public boolean isApplicable(LabelId labelId) {
				LabelType labelType = labelId.getLabelType();
				// Both dimensions must match exactly. A 296 by 128 image fits only label types
				// whose display is 296 wide and 128 high, and a swapped 128 by 296 display does
				// not match.
				return labelType.getDisplayWidth() == image.getWidth()
						&& labelType.getDisplayHeight() == image.getHeight();
			}

			@Override
			public boolean isApplicable(PowerStatus powerStatus) {
				return true;
			}
		};
	}

	public BufferedImage getImage() {
		return image;
	}

	public Page getPage() {
		return page;
	}

	public boolean isPreload() {
		return preload;
	}

	@Override
	public String toString() {
		// Gives, for example, "Image update (image width: 296px, height: 128px, page: 1,
		// preload:true)". Both image and page must be non-null here.
		return String.format("Image update (image width: %dpx, height: %dpx, page: %d, preload:%b)", image.getWidth(), image.getHeight(), page.getPageIndex(), isPreload());
	}
}
