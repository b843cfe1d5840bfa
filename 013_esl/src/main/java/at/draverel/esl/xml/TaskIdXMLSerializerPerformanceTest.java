/*
 * Benchmarks task id parsing with the SAX and DOM task id serializers, reusing the superclass
 * timing loop. main runs both parsers 20 times on the first argument's file, or on taskids.xml.
 */
package at.draverel.esl.xml;

import at.draverel.esl.xml.sax.TaskIdSAXXMLSerializer;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.xml.SerializeException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

public class TaskIdXMLSerializerPerformanceTest extends
		AbstractXMLSerializerPerformanceTest {

	/**
	 * Created once and reused across all runs of this test object.
	 */
	private TaskIdSAXXMLSerializer saxSerializer = new TaskIdSAXXMLSerializer();
	private TaskIdXMLSerializer domSerializer = new TaskIdXMLSerializer();

	public TaskIdXMLSerializerPerformanceTest(File xmlFile,
			ParserType parserType, int testCount) throws FileNotFoundException,
			SerializeException, InitializationException {
		super(xmlFile, parserType, testCount);
	}

	public static void main(String[] args) throws Exception {
		new TaskIdXMLSerializerPerformanceTest((args.length > 0) ? new File(
				args[0]) : new File("taskids.xml"), ParserType.ALL, 20)
				.startTest();
	}

	@Override
	protected void executeSAXTestRun(int currentIndex)
			throws FileNotFoundException, SerializeException {
		// The SAX serializer's result is taken as a Collection and the DOM one's as a List; only
		// the size is used.
		Collection<UUID> taskIds = saxSerializer
				.parseXML(new FileInputStream(getXmlFile()));
		// Printing the count falls inside the measured span.
		System.out.format("%d task ids parsed", taskIds.size());
	}

	@Override
	protected void executeDOMTestRun(int currentIndex)
			throws FileNotFoundException, SerializeException {
		List<UUID> taskIds = domSerializer
				.parseXML(new FileInputStream(getXmlFile()));
		System.out.format("%d task ids parsed", taskIds.size());
	}

	@Override
	public String getTestName() {
		return "Task ID";
	}
}
