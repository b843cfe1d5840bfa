/*
 * Log4j pattern converter plugin for the %domain key, matching the domain pattern converter except
 * for its label and key strings.
 */
package at.draverel.esl.server.log;

import at.draverel.esl.persistence.query.Domain;
import at.draverel.toolkit.log.AbstractContextPatternConverter;

import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.pattern.ConverterKeys;

@Plugin(name = "DomainIdPatternConverter", category = "Converter")
@ConverterKeys("domain")
public class DomainIdPatternConverter extends AbstractContextPatternConverter {

	protected DomainIdPatternConverter() {
		// Passes the string form of Domain.NO_DOMAIN as the last argument, as the domain pattern
		// converter does.
		super("Domain id", "domain", "domain", Domain.NO_DOMAIN.toString());
	}

	/**
	 * Options are ignored, so each call returns a new converter with the same fixed settings.
	 */
	public static DomainIdPatternConverter newInstance(String[] options) {
		return new DomainIdPatternConverter();
	}

}
