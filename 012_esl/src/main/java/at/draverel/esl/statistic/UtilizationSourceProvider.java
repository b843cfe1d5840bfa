/*
 * Names a provider and hands out its collection of utilization sources.
 */
package at.draverel.esl.statistic;

import java.util.Collection;

public interface UtilizationSourceProvider {

	String getName();
	
	Collection<UtilizationSource> getUtilizationSources();
	
}
