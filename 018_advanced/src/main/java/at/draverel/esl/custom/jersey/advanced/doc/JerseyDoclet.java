/*
 * Runs the generator as a javadoc doclet. main starts javadoc with this class as the doclet, over
 * several relative source trees. Javadoc then calls start with the parsed RootDoc, which builds
 * pages from "docs" into "docs/target".
 */
package at.draverel.esl.custom.jersey.advanced.doc;

import at.draverel.toolkit.log.ESLLogger;

import com.sun.javadoc.RootDoc;
import com.sun.tools.javadoc.Main;

import org.apache.commons.lang.StringUtils;

/**
 * Documentation generator for REST services using JAX-RS annotations.
 *
 */

public class JerseyDoclet {

    static ESLLogger logger;
    static {
        ESLLogger.initLogger(false);
        logger = ESLLogger.getLogger(JerseyDoclet.class);
    }


    /**
     * Returning false signals to javadoc that the doclet failed; the exception is logged rather
     * than rethrown.
     */
    public static boolean start(RootDoc rootDoc) {

        try {
            new JerseyDocGenerator("docs", "docs/target", rootDoc, DocGenerator.RESOURCE_CLASSES, DocGenerator.TYPE_CLASSES);
        } catch (Exception exc) {
            logger.logException(exc);
            return false;
        }

        return true;
    }


    public static void main(String[] args) {
        String ps = System.getProperty("path.separator");
        String[] src = {"src", "../custom/src", "../core/src", "../server/src"};
        // "-private" makes comments of all members available. The source trees are joined with the
        // platform path separator, and subpackages limits parsing to these package trees.
        String[] params = {
                "-doclet", JerseyDoclet.class.getName(),
                "-private",
                "-sourcepath", StringUtils.join(src, ps),
                "-subpackages", "at.draverel.esl.custom.jersey:at.draverel.esl.type:at.draverel.esl.core:at.draverel.esl.configuration"
        };

        Main.execute(params);
    }
}
