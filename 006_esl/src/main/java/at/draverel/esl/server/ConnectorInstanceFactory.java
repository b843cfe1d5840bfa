/*
 * Loads connector classes by name through a given class loader and creates one instance per class,
 * each built through a public constructor that takes the custom interface instance. The
 * constructor only loads and initializes the classes so that load failures are logged early;
 * instances are created later by loadConnectors, which keeps them in connectorInstances until
 * shutdown() shuts each one down and clears the map. A failing class never stops the loop: it is
 * logged and reported as a problem status. loadDataMigrationInstance uses the same loading path to
 * build a single DataMigration, but throws instead of skipping.
 */
package at.draverel.esl.server;

import at.draverel.esl.admin.platform.config.storage.PlatformStorage;
import at.draverel.esl.core.problem.PersistentProblemStatus;
import at.draverel.esl.custom.ESLConnector;
import at.draverel.esl.custom.ESLInterface;
import at.draverel.esl.server.data.DataMigration;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.Shutdownable;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.problem.MessageProblem;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Instantiates and shuts down custom connector instances
 *
 * @param <C> type of the custom connector to handle
 * @param <I> type of the custom interface used to instantiate the connector
 */
public class ConnectorInstanceFactory<C extends ESLConnector, I extends ESLInterface> implements Shutdownable {
	
	static ESLLogger logger = ESLLogger.getLogger(ConnectorInstanceFactory.class);
	
	/**
	 * One instance per connector class; getCustomInterfaceInstance reuses an existing entry, so
	 * loading the same class name twice does not create a second instance.
	 */
	private final Map<Class<? extends C>, C> connectorInstances = new HashMap<Class<? extends C>, C>();
	
	public ConnectorInstanceFactory(final ClassLoader classLoader,
	                                final Collection<String> connectorClassNames,
	                                final Class<C> connectorType) {

        // Only resolves and statically initializes the classes; no instances exist until
        // loadConnectors is called.
        loadConnectorClasses(classLoader, connectorClassNames, connectorType);
	}
	
	public Collection<C> getConnectors() {
		// Read-only view of the map's values, so it reflects later loads and is empty after
		// shutdown().
		return Collections.unmodifiableCollection(connectorInstances.values());
	}
	
	/**
	 * Calls shutdown on all connector instances.
	 */
	@Override
	public void shutdown() {
		for (C connectorInstance : connectorInstances.values()) 
			connectorInstance.shutdown();
		
		// Clearing lets a later loadConnectors call create fresh instances instead of handing back
		// the shut-down ones.
		connectorInstances.clear();
	}


    public void loadConnectors(final ClassLoader classLoader,
                               final Collection<String> connectorClassNames,
                               final Class<C> connectorType,
                               final Class<I> interfaceType,
                               final I interfaceInstance) {
        // Each class name is handled on its own, so one failing connector does not prevent the
        // rest from loading.
        for (String connectorClassName : connectorClassNames) {
            try {
                final Class<? extends C> connectorClass = loadClass(classLoader, connectorClassName, connectorType);
                final C connectorInstance = getCustomInterfaceInstance(connectorClass, interfaceType, interfaceInstance);
                connectorInstances.put(connectorClass, connectorInstance);
            } catch (InitializationException exc) {
                // A throwing connector constructor arrives as an InvocationTargetException inside
                // the InitializationException; it is unwrapped so the log shows the connector's
                // own error message.
                if (exc.getCause() != null && exc.getCause() instanceof InvocationTargetException) {
                    Throwable targetException = ((InvocationTargetException) exc.getCause()).getTargetException();
                    logger.warn("Could not load connector %s: %s", connectorClassName, targetException.getMessage());
                    logger.logExceptionIfDebugEnabled(targetException);
                } else {
                    logger.warn("Could not load connector %s: %s", connectorClassName, exc.getMessage());
                    logger.logExceptionIfDebugEnabled(exc);
                }

                try {
                    // The problem id uses the part after the last dot, e.g. a.b.FooConnector gives
                    // plugin-loading-error-FooConnector.
                    String simpleName = StringUtils.substringAfterLast(connectorClassName, ".");
                    interfaceInstance.registerProblemStatus(new PersistentProblemStatus(
                            MessageProblem.createError(String.format("plugin-loading-error-%s", simpleName),
                                    String.format("Could not load plugin %s", simpleName))));
                } catch (InitializationException exc1) {
                    // Failing to register the problem is only logged, so the loop still moves on
                    // to the next connector.
                    logger.warn("Could not register problem status: %s", exc1.getMessage());
                    logger.logExceptionIfDebugEnabled(exc1);
                }
            }
        }
    }

	/**
	 * Loads the connector classes and logs the ones that cannot be loaded
	 */
	private void loadConnectorClasses(final ClassLoader classLoader,
	                                  final Collection<String> connectorClassNames,
	                                  final Class<C> connectorType) {

		// Same error logging as loadConnectors, but nothing is stored and no problem status is
		// registered.
		for (String connectorClassName : connectorClassNames) {		
			try {				
				loadClass(classLoader, connectorClassName, connectorType);
			} catch(InitializationException exc) {
                if (exc.getCause() != null && exc.getCause() instanceof InvocationTargetException) {
                    Throwable targetException = ((InvocationTargetException)exc.getCause()).getTargetException();
                    logger.warn("Could not load connector %s: %s", connectorClassName, targetException.getMessage());
                    logger.logExceptionIfDebugEnabled(targetException);
                } else {
                    logger.warn("Could not load connector %s: %s", connectorClassName, exc.getMessage());
                    logger.logExceptionIfDebugEnabled(exc);
                }
			}
        }
	}


    public <T> T loadDataMigrationInstance(final ClassLoader classLoader,
                                           final PlatformStorage platformStorage,
                                           final Class<I> interfaceType,
                                           final I interfaceInstance,
                                           final String dataMigrationClassName) throws InitializationException {
        try {
            // Loaded without a target type check; the class needs a public constructor taking
            // interfaceType, and createDataMigrationInstance treats the result as a DataMigration.
            Class<?> dataMigrationClass = loadClass(classLoader, dataMigrationClassName);
            return createDataMigrationInstance(dataMigrationClass, interfaceType, interfaceInstance, classLoader, platformStorage);
        } catch (SecurityException exc) {
            throw new InitializationException(exc);
        } catch (IllegalArgumentException exc) {
            throw new InitializationException(exc);
        }
    }

	private C getCustomInterfaceInstance(final Class<? extends C> connectorClass, final Class<I> interfaceType, final I interfaceInstance) throws InitializationException {
		// Returns the cached instance when this class was already instantiated, so each connector
		// constructor runs at most once until the map is cleared.
		if (connectorInstances.containsKey(connectorClass))
			return connectorClass.cast(connectorInstances.get(connectorClass));
		else {
			final C connectorInstance = createInstance(connectorClass, interfaceType, interfaceInstance);
			connectorInstances.put(connectorClass, connectorInstance);
			return connectorInstance;
		}
	}

    private Class<? extends C> loadClass(final ClassLoader classLoader, final String className, final Class<C> targetType) throws InitializationException {
        try {
            Class<?> type = loadClass(classLoader, className);
            // asSubclass throws ClassCastException when the loaded class does not extend
            // targetType, for instance a name that points to an unrelated class.
            return type.asSubclass(targetType);
        } catch (ExceptionInInitializerError exc) {
            throw new InitializationException(exc);
        } catch(LinkageError exc) {
            throw new InitializationException(exc);
        } catch (ClassCastException exc) {
            throw new InitializationException(exc);
        }
    }

    private Class<?> loadClass(final ClassLoader classLoader, final String className) throws InitializationException {
        try {
            // Passing true runs the class's static initializers now, which is why initializer
            // errors surface during loading rather than at instantiation.
            return Class.forName(className, true, classLoader);
        } catch (ClassNotFoundException exc) {
            throw new InitializationException(exc);
        }
    }

    private C createInstance(final Class<? extends C> connectorClass, final Class<I> interfaceType, final I interfaceInstance) throws InitializationException {
		try {
			// getConstructor finds public constructors only and needs the single parameter type to
			// be exactly interfaceType, not a subtype or supertype of it.
			Constructor<? extends C> constructor = connectorClass.getConstructor(interfaceType);			
			return constructor.newInstance(interfaceInstance);
		} catch(InstantiationException exc) {
			throw new InitializationException(exc);
		} catch (IllegalAccessException exc) {
			throw new InitializationException(exc);
		} catch(ExceptionInInitializerError exc) {
			throw new InitializationException(exc);
		} catch(SecurityException exc) {
			throw new InitializationException(exc);
		} catch(NoSuchMethodException exc) {
			throw new InitializationException(exc);
		} catch(IllegalArgumentException exc) {
			throw new InitializationException(exc); 
		} catch(InvocationTargetException exc) {
			throw new InitializationException(exc);
		}
	}

    /**
     * T and D are chosen by the caller and the casts are not checked at run time here; the class
     * loader and platform storage are set after construction, so the migration's constructor
     * cannot use them.
     */
    private <T, D extends DataMigration> T createDataMigrationInstance(final Class<?> connectorClass, final Class<I> interfaceType, final I interfaceInstance, final ClassLoader classLoader, final PlatformStorage platformStorage) throws InitializationException {
        try {
            Constructor<?> constructor = connectorClass.getConstructor(interfaceType);
            D instance = (D) constructor.newInstance(interfaceInstance);
            instance.setClassLoader(classLoader);
            instance.setPlatformStorage(platformStorage);

            return (T) instance;
        } catch(InstantiationException exc) {
            throw new InitializationException(exc);
        } catch (IllegalAccessException exc) {
            throw new InitializationException(exc);
        } catch(ExceptionInInitializerError exc) {
            throw new InitializationException(exc);
        } catch(SecurityException exc) {
            throw new InitializationException(exc);
        } catch(NoSuchMethodException exc) {
            throw new InitializationException(exc);
        } catch(IllegalArgumentException exc) {
            throw new InitializationException(exc);
        } catch(InvocationTargetException exc) {
            throw new InitializationException(exc);
        }
    }

}
