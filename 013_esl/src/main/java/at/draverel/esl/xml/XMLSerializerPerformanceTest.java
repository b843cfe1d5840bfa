/*
 * Command-line entry point that parses options, picks which benchmark or benchmarks to run and
 * with which parser, then starts them in turn. Every option falls back to a default: type all,
 * parser all, the three default files and 20 runs. Before testing, it prints the class of the SAX
 * parser factory found by the platform lookup.
 */
package at.draverel.esl.xml;

import java.io.File;

import javax.xml.parsers.SAXParserFactory;

import joptsimple.OptionParser;
import joptsimple.OptionSet;
import joptsimple.OptionSpec;

public class XMLSerializerPerformanceTest {

	/**
	 * Relative paths, resolved against the working directory.
	 */
	public static File DEFAULT_ROAMING_FILE = new File("roamingtable.xml");
	public static File DEFAULT_TASKID_FILE = new File("taskid.xml");
	public static File DEFAULT_TASK_FILE = new File("task.xml");

	public static void main(String[] args) throws Exception {
		OptionParser parser = new OptionParser();

		OptionSpec<String> optionType = parser.accepts("type",
				"Test type (roaming|taskid|task|all)").withOptionalArg()
				.ofType(String.class);
		OptionSpec<String> optionParser = parser
				.accepts("parser", "Parser type (dom|sax|all)").withOptionalArg()
				.ofType(String.class);
		OptionSpec<File> optionRoamingFile = parser.accepts("roaming-file",
				"Roaming xml file").withOptionalArg().ofType(File.class);
		OptionSpec<File> optionTaskIdFile = parser.accepts("taskid-file",
				"TaskID xml file").withOptionalArg().ofType(File.class);
		OptionSpec<File> optionUpdateTaskFile = parser.accepts("task-file",
				"Task xml file").withOptionalArg().ofType(File.class);
		OptionSpec<Integer> optionTestCount = parser.accepts("testcount",
				"Test run count").withOptionalArg().ofType(Integer.class);
		OptionSpec<Void> optionHelp = parser.accepts("help", "Show this help");

		OptionSet options = parser.parse(args);
		// --help prints the option list and exits before any other option is used.
		if (options.has(optionHelp)) {
			parser.printHelpOn(System.out);
			System.exit(0);
		}

		String testType = options.has(optionType) ? options.valueOf(optionType)
				: "all";
		String parserTypeString = options.has(optionParser) ? options
				.valueOf(optionParser) : "all";
		File roamingFile = options.has(optionRoamingFile) ? options
				.valueOf(optionRoamingFile) : DEFAULT_ROAMING_FILE;
		File taskIdFile = options.has(optionTaskIdFile) ? options
				.valueOf(optionTaskIdFile) : DEFAULT_TASKID_FILE;
		File updateTaskFile = options.has(optionUpdateTaskFile) ? options
				.valueOf(optionUpdateTaskFile) : DEFAULT_TASK_FILE;
		// Checks the value rather than its presence, so --testcount given without a number also
		// falls back to 20.
		int testCount = options.valueOf(optionTestCount) != null ? options
				.valueOf(optionTestCount) : 20;
		// Case-insensitive: dom becomes DOM, and a name outside DOM, SAX and ALL makes valueOf
		// throw IllegalArgumentException before any test runs.
		ParserType parserType = ParserType.valueOf(parserTypeString
				.toUpperCase());

		// Only reports the factory implementation; the benchmarks are not given this factory.
		SAXParserFactory parserFactory = SAXParserFactory.newInstance();
		System.out.println(String.format("Installed SAX parser: %s",
				(parserFactory != null) ? parserFactory.getClass().getName()
						: "none"));

		// The type is matched case-insensitively. task selects the update task benchmark, all runs
		// roaming, task id and update task in that order, and any other value runs nothing.
		if (testType.toLowerCase().equals("roaming")) {
			new RoamingTableXMLSerializerPerformanceTest(roamingFile,
					parserType, testCount).startTest();
		} else if (testType.toLowerCase().equals("taskid")) {
			new TaskIdXMLSerializerPerformanceTest(taskIdFile, parserType,
					testCount).startTest();
		} else if (testType.toLowerCase().equals("task")) {
			new UpdateTaskXMLSerializerPerformanceTest(updateTaskFile,
					parserType, testCount).startTest();
		} else if (testType.toLowerCase().equals("all")) {
			new RoamingTableXMLSerializerPerformanceTest(roamingFile,
					parserType, testCount).startTest();
			new TaskIdXMLSerializerPerformanceTest(taskIdFile, parserType,
					testCount).startTest();
			new UpdateTaskXMLSerializerPerformanceTest(updateTaskFile,
					parserType, testCount).startTest();
		}
	}
}
