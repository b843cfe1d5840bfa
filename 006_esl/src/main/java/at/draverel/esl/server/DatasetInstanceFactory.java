/*
 * Creates one instance of every dataset class that the connector configuration loads through the
 * given class loader, all at construction time, and exposes them read-only. Each class needs a
 * public no-argument constructor and must be a Dataset; the first class that fails aborts
 * construction with InitializationException, so the factory never holds a partial set.
 */
package at.draverel.esl.server;

import at.draverel.esl.custom.ConnectorConfiguration;
import at.draverel.esl.persistence.dataset.Dataset;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.log.ESLLogger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * Instantiates dataset instances
 * 
 */
public class DatasetInstanceFactory {
	
	static ESLLogger logger = ESLLogger.getLogger(DatasetInstanceFactory.class);
	
	private final Collection<? extends Dataset<?>> datasets;
	
	public DatasetInstanceFactory(final ClassLoader classLoader, final ConnectorConfiguration connectorConfiguration) throws InitializationException {
		datasets = loadDatasets(classLoader, connectorConfiguration.loadDatasetClasses(classLoader));
	}
	
	private Collection<? extends Dataset<?>> loadDatasets(final ClassLoader classLoader, Collection<Class<?>> datasetClasses) throws InitializationException {
		Collection<Dataset<?>> datasets = new ArrayList<Dataset<?>>();
		
		for (Class<?> datasetClass : datasetClasses) {
			try {
				logger.debug("Loading dataset for class %s", datasetClass.getName());
								
				Constructor<?> constructor = datasetClass.getConstructor();
				// Dataset.class.cast throws ClassCastException for a class that is not a Dataset,
				// which is wrapped like the reflection errors below.
				datasets.add(Dataset.class.cast(constructor.newInstance()));
			} catch (ClassCastException exc) {
				throw new InitializationException(exc);
			} catch (InstantiationException exc) {
				throw new InitializationException(exc);
			} catch (IllegalAccessException exc) {
				throw new InitializationException(exc);
			} catch (IllegalArgumentException exc) {
				throw new InitializationException(exc);
			} catch (InvocationTargetException exc) {
				throw new InitializationException(exc);
			} catch (SecurityException exc) {
				throw new InitializationException(exc);
			} catch (NoSuchMethodException exc) {
				throw new InitializationException(exc);
			}
		}
		
		return datasets;
	}
	
	/**
	 * @return all datasets loaded from the connector configuration.
	 */
	public Collection<Dataset<?>> getDatasets() {
		// Unmodifiable view, so callers cannot add or remove datasets.
		return Collections.unmodifiableCollection(datasets);
	}

}
