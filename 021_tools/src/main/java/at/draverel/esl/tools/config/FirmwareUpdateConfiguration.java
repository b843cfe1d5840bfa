/*
 * Configures a label firmware update with a single firmware, given either already loaded or as a
 * file path. createTasks makes one FirmwareTask for each label that passed the base class filter
 * and bundles all of them into one LabelConfigurationUpdate. The restrictions come from the base
 * class.
 */
package at.draverel.esl.tools.config;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.labeltype.LabelType;
import at.draverel.esl.firmware.FirmwareLoader;
import at.draverel.esl.firmware.MemoryFirmwareSource;
import at.draverel.esl.processing.SimpleESLServerProcessing;
import at.draverel.esl.tasks.FirmwareTask;
import at.draverel.esl.tasks.Task;
import at.draverel.esl.tools.config.wizard.ExecutableUpdate;
import at.draverel.esl.tools.config.wizard.LabelConfigurationUpdate;
import at.draverel.esl.updatetask.TaskPriority;
import at.draverel.toolkit.FirmwareImage;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.Range;
import at.draverel.toolkit.RequiredVersion;
import at.draverel.toolkit.firmware.Firmware;
import at.draverel.toolkit.xml.SerializeException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class FirmwareUpdateConfiguration extends AbstractUpdateConfiguration {

	private final Firmware firmware;
	
	public FirmwareUpdateConfiguration(final Collection<LabelType> validTypes, final Collection<Range<LabelId>> validRanges, 
			final RequiredVersion requiredVersion, final String firmwareFile) throws InitializationException {
		super(validTypes, validRanges, requiredVersion);
		
		// Any failure while loading, checked or unchecked, is rethrown as InitializationException,
		// so this constructor declares only that exception.
		try {
			this.firmware = loadFirmware(firmwareFile);
		} catch (final Exception exc) {
			throw new InitializationException(exc);
		}
	}	
	
	public FirmwareUpdateConfiguration(final Collection<LabelType> validTypes, final Collection<Range<LabelId>> validRanges, 
			final RequiredVersion requiredVersion, final Firmware firmware) {
		super(validTypes, validRanges, requiredVersion);
		this.firmware = firmware;
	}

	@Override
    protected Collection<ExecutableUpdate> createTasks(final Collection<LabelId> labels, final SimpleESLServerProcessing processing) {
		final Collection<Task> tasks = new ArrayList<Task>();
	    for (final LabelId label : labels) {
	    	// Each task gets its own MemoryFirmwareSource wrapping the firmware image. With no
	    	// labels, the single update below is still created but holds no tasks.
	    	tasks.add(new FirmwareTask(label, TaskPriority.DEFAULT, 0L, false, new MemoryFirmwareSource(getFirmwareImage())));
	    }
	    final Collection<ExecutableUpdate> updates = new ArrayList<ExecutableUpdate>();
	    updates.add(new LabelConfigurationUpdate("Update firmware", tasks, false));
	    return updates;
	}
	
	public Firmware getFirmware() {
		return this.firmware;
	}

	public FirmwareImage getFirmwareImage() {
		return this.firmware.getFirmwareImage();
	}
	
	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		// Starts with the firmware version string and appends the base class restriction summary.
		builder.append(String.format("Label firmware with version: %s%n", this.firmware.getVersion().getVersionString()));
		builder.append(super.toString());
		return builder.toString();
	}
	

	/**
	 * Creates a new FirmwareLoader on each call; the result is returned, not stored.
	 */
	public Firmware loadFirmware(final String firmwareFile) throws SerializeException, InitializationException, IOException {
		final FirmwareLoader firmwareLoader = new FirmwareLoader();
	    return firmwareLoader.loadFirmware(firmwareFile);
	}
}
