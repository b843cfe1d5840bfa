/*
 * Command-line tool that either writes a checksum file for everything below the working directory
 * or checks the files listed in such a file. Generation walks directories recursively and writes
 * one "CRC32=XXXXXXXX;path" line per file through Crc32FileIntegrityEntry. Validation reads those
 * lines back, recomputes each checksum, hands one FileIntegrityResult per line to a ResultHandler,
 * then calls finished once. Both modes share the checksum file option, so giving both regenerates
 * the file before validating it.
 */
package at.draverel.toolkit.integritycheck;

import at.draverel.toolkit.StreamUtils;
import at.draverel.toolkit.gui.GUIUtils;
import at.draverel.toolkit.integritycheck.gui.GuiResultHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Set;

import joptsimple.OptionParser;
import joptsimple.OptionSet;
import joptsimple.OptionSpec;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;

public class InstallationIntegrityCheck {
    public static void main(String[] args) throws IOException {
        OptionParser parser = new OptionParser();

        OptionSpec<Void> optionGenerate = parser.accepts("generate", "Generate validation file");
        OptionSpec<Void> optionValidate = parser.accepts("validate", "Validate installation");
        // If the option is omitted or given without a value, checksum.txt in the working directory
        // is used; the exclude option behaves the same way with exclude.txt.
        OptionSpec<File> optionFile = parser.accepts("file", "Checksum file").withOptionalArg().ofType(File.class).defaultsTo(new File("checksum.txt"));
        OptionSpec<File> optionExcludeFile = parser.accepts("exclude", "Exclude files listed in this file").withOptionalArg().ofType(File.class).defaultsTo(new File("exclude.txt"));
        OptionSpec<Void> optionGui = parser.accepts("gui", "Show graphical user interface");
        OptionSpec<Void> optionHelp = parser.accepts("help", "Show this help");

        OptionSet options = parser.parse(args);
        // Without generate or validate there is nothing to do, so help is printed and the program
        // exits with 0.
        if (options.has(optionHelp) || !(options.has(optionGenerate) || options.has(optionValidate))) {
            parser.printHelpOn(System.out);
            System.exit(0);
        }

        File target = options.valueOf(optionFile);
        File exclude = options.valueOf(optionExcludeFile);
        boolean generate = options.has(optionGenerate);
        boolean validate = options.has(optionValidate);
        boolean showGui = options.has(optionGui);

        if (generate) {
            generate(new File("."), target, exclude);
        }

        // Only the console branch exits explicitly, with 1 when any file failed and 0 otherwise;
        // the GUI branch just returns.
        if (validate) {
            if (showGui) {
                GUIUtils.setSystemLookAndFeel();
                
                ResultHandler resultHandler = new GuiResultHandler();
                validate(target, resultHandler);
            } else {
                PrintStreamResultHandler resultHandler = new PrintStreamResultHandler(System.out);
                validate(target, resultHandler);
                System.exit(resultHandler.isFailed() ? 1 : 0);
            }
        }
    }

    private static void generate(File directory, File targetFile, File excludeFile) throws FileNotFoundException, IOException {
        Set<String> excludes = readExcludesFromFile(excludeFile);
        // The checksum file itself is excluded by name, since it lies in the scanned tree while it
        // is being written.
        excludes.add(targetFile.getName());

        PrintWriter writer = null;
        try {
            writer = new PrintWriter(targetFile);
            generate(directory, writer, excludes);
        } finally {
            StreamUtils.close(writer);
        }
    }

    /**
     * Each line of the exclude file is one name; a missing exclude file just gives an empty set.
     */
    private static Set<String> readExcludesFromFile(File excludeFile) throws IOException {
        Set<String> excludes = new HashSet<String>();
        if (excludeFile != null && excludeFile.exists()) {
            System.out.format("Excluding files listed in %s%n", excludeFile.getPath());
            excludes.addAll(FileUtils.readLines(excludeFile));
        } else {
            System.out.format("No files to to exclude%n");
        }

        return excludes;
    }

    private static void generate(File directory, PrintWriter writer, Set<String> excludes) {
        // listFiles returns null for a directory it cannot list; that directory is reported and
        // skipped while the rest of the tree is still scanned.
        File[] files = directory.listFiles();
        if (files == null) {
            System.err.println(String.format("%s failed", directory.getPath()));
            return;
        }
        for (File file : files) {
            // Names are matched at any depth, so an excluded directory name skips its whole
            // subtree.
            if (exclude(file, excludes)) {
                System.out.format("Skipping %s%n", file.getPath());
                continue;
            }

            if (file.isFile()) {
                try {
                    FileIntegrityEntry entry = new Crc32FileIntegrityEntry(file);
                    writer.println(entry.toString());
                } catch (IOException exc) {
                    System.err.println(String.format("%s failed", file.getPath()));
                }
            } else if (file.isDirectory()) {
                generate(file, writer, excludes);
            }
        }
    }

    private static boolean exclude(File file, Set<String> excludes) {
        return excludes.contains(file.getName());
    }

    private static void validate(File source, ResultHandler resultHandler) throws IOException {
        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new FileReader(source));
            String line = reader.readLine();
            while (line != null) {
                // Blank lines and lines starting with '#' are ignored.
                if (!line.trim().isEmpty() && !line.startsWith("#")) {
                    // Tokens are kept even when empty, so a line must contain exactly one ';' to
                    // be accepted; a path containing ';' is skipped as invalid.
                    String[] record = StringUtils.splitPreserveAllTokens(line, ";");

                    if (record.length != 2) {
                        System.err.println("Skipping invalid line");
                    } else {
                        // Paths are used as written. Generation from "." writes them like
                        // ./lib/a.jar, so validation resolves them against the same working
                        // directory.
                        File file = new File(record[1]);
                        String checksum = record[0];

                        if (!file.exists()) {
                            resultHandler.handleResult(FileIntegrityResult.missing(file, checksum));
                        } else {
                            try {
                                FileIntegrityEntry fileIntegrityEntry = new Crc32FileIntegrityEntry(file);
                                resultHandler.handleResult(FileIntegrityResult.validate(fileIntegrityEntry, checksum));
                            } catch (IOException exc) {
                                resultHandler.handleResult(FileIntegrityResult.ioError(file, checksum));
                            }
                        }
                    }
                }

                line = reader.readLine();
            }

            // Reached only if the whole file was read; an IOException from reading propagates
            // without finished being called.
            resultHandler.finished();
        } finally {
            StreamUtils.close(reader);
        }
    }
}
