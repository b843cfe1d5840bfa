/*
 * Log4j pattern converter plugin for the %domainPattern key, built on
 * AbstractContextPatternConverter like the other converters in this package.
 */
package at.draverel.esl.server.log;

import at.draverel.esl.persistence.query.Domain;
import at.draverel.toolkit.log.AbstractContextPatternConverter;

import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.pattern.ConverterKeys;

@Plugin(name = "DomainContextPatternConverter", category = "Converter")
@ConverterKeys("domainPattern")
public class DomainContextPatternConverter extends AbstractContextPatternConverter {

	protected DomainContextPatternConverter() {
		// Unlike the AP id converter, the last argument is the string form of Domain.NO_DOMAIN
		// rather than null.
		super("Domain pattern", "domainPattern", "domainPattern", Domain.NO_DOMAIN.toString());
	}

	/**
	 * Log4j builds the converter through this static factory, and any options are ignored.
	 */
	public static DomainContextPatternConverter newInstance(String[] options) {
		return new DomainContextPatternConverter();
	}

}
