package at.draverel.esl.type;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.collections15.CollectionUtils;
import org.apache.commons.collections15.Predicate;

public enum LabelError {

	/**
	 * Various other errors. These will include errors related to measuring CPU voltage against
	 * the device voltage with a potential divider, errors related to measuring
	 * battery voltage and any other errors not related to flash, radio, or display.
	 */
	ERROR_FLAG_OTHERS(0x01, "Other hardware related errors"),
	/**
	 * The device has tried to receive a packet at least N=5 times, and failed to get an
	 * acknowledgement from the base station on each attempt.
	 * This could be a problem with base or label antennae assignment or matching.
	 */
	ERROR_FLAG_HIGH_TRANSMISSION_FAIL_RATE(0x02, "High transmission fail rate"),
	/**
	 * The device has experienced a reset that it can not account for. Note - ESD
	 * (in high humidity) can cause the label to reset without notice.
	 * This should be counted separately and shown under miscellaneous errors if possible.
	 */
	ERROR_FLAG_RESETS(0x04, "Unexpected resets"),
	/**
	 * A flash read failure has occurred on one or more of the first three flash pages
	 * (flash pages 0-2). The label program can still function, provided the
	 * correct flash page is correctly loaded using the information provided.
	 */
	ERROR_FLAG_FLASH_INTEGRITY(0x08, "Flash integrity errors"),
	/**
	 * The total number of specified transmissions has been exceeded.
	 * This does not signify a fault condition with the label.
	 */
	ERROR_FLAG_TOTAL_TRANSMISSIONS(0x10, "Total number of specified transmissions exceeded"),
	/**
	 * The total number of specified display updates has been exceeded
	 * (only for third generation flash).
	 * This can mean a problem with the warp execution or with the display itself.
	 * For third generation flash displays, this does not signify a fault condition
	 * with the label. For first or second generation flash displays, this can mean
	 * that flash needs to be refreshed.
	 */
	ERROR_FLAG_TOTAL_DISPLAY_UPDATES(0x20, "Total number of specified display updates exceeded"),
	/**
	 * A display image refresh took place while the temperature was out of specified
	 * range for the display.
	 */
	ERROR_FLAG_TEMPERATURE(0x40, "Display was updated at temperature out of specified range"),
	/**
	 * Display IPC register did not return to ready state 0x1F within the specified timeout.
	 */
	ERROR_FLAG_DISPLAY_UPDATE_FAILED(0x80, "Display failure during update");
	/**
	 * Each flag is a single bit from 0x01 to 0x80, so all of them fit in the 0..0xff range that
	 * LabelErrors accepts.
	 */
	private final int flag;
	private final String description;

	private LabelError(int flag, String description) {
		this.flag = flag;
		this.description = description;
	}

	public int getCode() {
		return flag;
	}

	public String getDescription() {
		return description;
	}

	public boolean hasError(int errorCode) {
		// True when this flag's bit is set, whatever the other bits are.
		return (errorCode & flag) > 0;
	}

	public static Set<LabelError> getErrorsForCode(final int errorCode) {
		// One constant for each bit set. For example, 0x82 gives DISPLAY_UPDATE_FAILED and
		// HIGH_TRANSMISSION_FAIL_RATE, and 0 gives an empty set.
		return (Set<LabelError>) CollectionUtils.select(Arrays.asList(LabelError.values()), new Predicate<LabelError>() {

			@Override
			public boolean evaluate(LabelError labelError) {
				return labelError.hasError(errorCode);
			}
		}, new HashSet<LabelError>());
	}
}
