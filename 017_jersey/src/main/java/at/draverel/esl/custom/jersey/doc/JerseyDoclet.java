/*
 * Launches javadoc with this class as the doclet; javadoc then calls start with the parsed source
 * tree, which is passed on with two paths under docs and the resource and type class lists to
 * JerseyDocGenerator.
 */
package at.draverel.esl.custom.jersey.doc;

import at.draverel.toolkit.log.ESLLogger;

import com.sun.javadoc.RootDoc;
import com.sun.tools.javadoc.Main;

import org.apache.commons.lang.StringUtils;

public class JerseyDoclet {

  static ESLLogger logger;
  
  static {
    // The logger setup must run before getLogger, so it sits in the static block.
    ESLLogger.initLogger(false);
    logger = ESLLogger.getLogger(JerseyDoclet.class);
  }

  public static boolean start(RootDoc rootDoc) {
    try {
      new JerseyDocGenerator("docs",
                             "docs/target",
                             rootDoc,
                             DocGenerator.RESOURCE_CLASSES,
                             DocGenerator.TYPE_CLASSES);
      return true;
    } catch (Exception exc) {
      logger.logException(exc);
      // Returning false tells javadoc that the doclet failed.
      return false;
    }
  }

  public static void main(String[] args) {
    String pathSeparator = System.getProperty("path.separator");
    // Source roots are joined with the platform path separator, such as ":" or ";", while the
    // subpackage list always uses colons.
    String[] params = new String[] {
      "-doclet",
      JerseyDoclet.class.getName(),
      "-private",
      "-sourcepath", StringUtils.join(new String[] {
        "src",
        "../custom/src",
        "../core/src",
        "../server/src"
      }, pathSeparator),
      "-subpackages",
      "at.draverel.esl.custom.jersey:at.draverel.esl.type:at.draverel.esl.core:at.draverel.esl.configuration"
    };
    Main.execute(params);
  };
}
