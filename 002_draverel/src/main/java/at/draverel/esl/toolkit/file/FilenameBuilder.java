package at.draverel.esl.toolkit.file;

import at.draverel.toolkit.appliance.Property;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class FilenameBuilder {

    /**
     * Builds a filename string from a list of arguments. <br> In case the result is a relative path the method prepends the current
     * working dir.
     *
     * @param arguments  list of input arguments to process
     * @param startIndex index to start filename processing in input list
     * @return the processed filename string
     */
    public static String getFilenameFromArguments(List<String> arguments, int startIndex) {
        // support filenames with space, as well as relative filenames without leading "/", i.e. "samples/test.wav"
        String filename = StringUtils.join(arguments.subList(startIndex, arguments.size()), " ");
        //anything that is not a URL is assumed to be a filename
        if (!(filename.startsWith("/") || filename.contains("://"))) {
            // A relative name is prefixed with the user dir. For ["play", "samples/test.wav"] with
            // startIndex 1 and user dir "/opt/app", the result is "/opt/app/samples/test.wav". If
            // the property is unset, the name is returned unchanged.
            String userdir = System.getProperty(Property.USERDIR.getPropertyKey());
            if (userdir != null) {
                filename = String.format("%s/%s", userdir, filename);
            }
        }
        return filename;
    }
}
