package at.draverel.esl.jersey;

import com.sun.jersey.api.core.DefaultResourceConfig;
import com.sun.jersey.spi.container.ContainerRequestFilter;
import com.sun.jersey.spi.container.ContainerResponseFilter;

import java.util.List;

/**
 * The resource configuration of the JAX-RS web service: the resource classes and singletons that
 * the connectors register, and the request and response filters ordered by {@link FilterPriority}.
 * A network interface filter given to the constructor is the first request filter.
 */
public class JerseyResourceConfig extends DefaultResourceConfig {

	public JerseyResourceConfig(ContainerRequestFilter networkInterfaceFilter) {
		super();
		if (networkInterfaceFilter != null) {
			getContainerRequestFilters().add(networkInterfaceFilter);
		}
	}

	public void addClass(Class<?> resourceClass) {
		getClasses().add(resourceClass);
	}

	public void addSingleton(Object singleton) {
		getSingletons().add(singleton);
	}

	public synchronized void addRequestFilter(ContainerRequestFilter filter) {
		addFilter(getContainerRequestFilters(), filter);
	}

	public synchronized void addResponseFilter(ContainerResponseFilter filter) {
		addFilter(getContainerResponseFilters(), filter);
	}

	/**
	 * Inserts the filter behind every filter of lower or equal priority.
	 */
	private static void addFilter(List<Object> filters, Object filter) {
		int index = filters.size();
		while (index > 0 && getPriority(filters.get(index - 1)) > getPriority(filter)) {
			index--;
		}
		filters.add(index, filter);
	}

	private static int getPriority(Object filter) {
		FilterPriority priority = filter.getClass().getAnnotation(FilterPriority.class);
		return priority != null ? priority.value() : 0;
	}
}
