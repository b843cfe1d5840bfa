/*
 * Generates documentation by running javadoc with this class as its doclet. main passes private
 * visibility, four source roots and four package trees; the roots resolve against the working
 * directory and are joined with the platform path separator. javadoc then calls start with the
 * parsed sources, which go to a JerseyDocGenerator reading docs and writing docs/target.
 */
package at.draverel.esl.custom.jersey.advanced.doc;

import at.draverel.toolkit.log.ESLLogger;

import com.sun.javadoc.RootDoc;
import com.sun.tools.javadoc.Main;

import org.apache.commons.lang.StringUtils;

public class JerseyDoclet {

    static String initialWorkingDirectory;
    static ESLLogger logger;

    static {
        ESLLogger.initLogger(false);
        logger = ESLLogger.getLogger(JerseyDoclet.class);
    }

    public static boolean start(RootDoc rootDoc) {
        try {
            String sourceDirectory = "docs";
            String targetDirectory = "docs/target";

            // The generator is not kept, so its work happens during construction; any exception is
            // logged and turns into a false return.
            new JerseyDocGenerator(sourceDirectory, targetDirectory, rootDoc,
                    DocGenerator.RESOURCE_CLASSES, DocGenerator.TYPE_CLASSES);

            return true;
        }
        catch (Exception exc) {
            logger.logException(exc);
            return false;
        }
    }

    public static void main(String[] args) {
        String pathSeparator = System.getProperty("path.separator");
        String[] params = new String[] {
                "-doclet", JerseyDoclet.class.getName(),
                "-private",
                "-sourcepath", StringUtils.join(new String[] { "src", "../custom/src", "../core/src", "../server/src" }, pathSeparator),
                "-subpackages", "at.draverel.esl.custom.jersey" + ":" + "at.draverel.esl.type" + ":" + "at.draverel.esl.core" + ":" + "at.draverel.esl.configuration"
        };
        Main.execute(params);
    }
}
