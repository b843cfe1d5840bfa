/*
 * Log4j pattern converter plugin that lets a layout print the AP id through the %apId key, using
 * the shared AbstractContextPatternConverter logic.
 */
package at.draverel.esl.server.log;

import at.draverel.toolkit.log.AbstractContextPatternConverter;

import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.pattern.ConverterKeys;

@Plugin(name = "APIdPatternConverter", category = "Converter")
@ConverterKeys("apId")
public class ApIdPatternConverter extends AbstractContextPatternConverter {

	protected ApIdPatternConverter() {
		super("AP id", "apId", "AP", null);
	}

	/**
	 * Log4j creates the converter through this static factory, and any options given after the key
	 * are ignored.
	 */
	public static ApIdPatternConverter newInstance(String[] options) {
		return new ApIdPatternConverter();
	}

}
