/*
 * Creates the image rendering engine on first request and keeps it. With no class name the default
 * engine is used; otherwise the named class is loaded through the given class loader and built via
 * its public no-argument constructor. Every reflection failure is wrapped in
 * InitializationException.
 */
package at.draverel.esl.server;

import at.draverel.esl.configuration.Config;
import at.draverel.esl.template.DefaultImageRenderingEngine;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.log.ESLLogger;

import com.welrilix.rendering.ImageRenderingEngine;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class RenderingEngineInstanceFactory {
    static ESLLogger logger = ESLLogger.getLogger(RenderingEngineInstanceFactory.class);

    private final ClassLoader classLoader;
    private final String renderingEngineClassName;
    /**
     * Null until getRenderingEngine first succeeds, and reused for all later calls.
     */
    private com.welrilix.rendering.ImageRenderingEngine renderingEngine;

    public RenderingEngineInstanceFactory(ClassLoader classLoader, String renderingEngineClassName) throws InitializationException {
        this.classLoader = classLoader;
        this.renderingEngineClassName = renderingEngineClassName;
    }

    private com.welrilix.rendering.ImageRenderingEngine loadRenderingEngine(ClassLoader classLoader, String renderingEngineClassName)
            throws InitializationException {
        if (renderingEngineClassName == null) {
            logger.debug("Using default image rendering engine");
            // The secure template setting is read from Config when the engine is first requested,
            // not when the factory is constructed.
            return new DefaultImageRenderingEngine(Config.isUseSecureTemplateProcessing());
        } else {
            try {
                logger.debug("Loading custom rendering engine");
                // Passing true runs the class's static initializers now; getConstructor then
                // requires a public no-argument constructor.
                Class<?> renderingClass = Class.forName(renderingEngineClassName, true, classLoader);
                Constructor<?> constructor = renderingClass.getConstructor();
                // Fails with ClassCastException if the class is not an ImageRenderingEngine, which
                // is wrapped below like the other failures.
                return com.welrilix.rendering.ImageRenderingEngine.class.cast(constructor.newInstance());
            } catch (ClassCastException exc) {
                throw new InitializationException(exc);
            } catch (InstantiationException exc) {
                throw new InitializationException(exc);
            } catch (IllegalAccessException exc) {
                throw new InitializationException(exc);
            } catch (ClassNotFoundException exc) {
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
    }

    public com.welrilix.rendering.ImageRenderingEngine getRenderingEngine() throws InitializationException {
        // If loading throws, the field stays null and the next call tries again.
        if (renderingEngine == null) {
            this.renderingEngine = loadRenderingEngine(classLoader, renderingEngineClassName);
            logger.info("Loaded image rendering engine: %s, %s", renderingEngine.getName(), renderingEngine.getVersion());
        }
        return renderingEngine;
    }

}
