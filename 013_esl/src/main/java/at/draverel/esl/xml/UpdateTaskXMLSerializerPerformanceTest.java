/*
 * Benchmarks update task parsing by timing the SAX and DOM update task serializers through the
 * superclass loop. main runs both parsers 20 times on the first argument's file, or on
 * updatetasks.xml.
 */
package at.draverel.esl.xml;

import at.draverel.esl.updatetask.ExternalUpdateTask;
import at.draverel.esl.updatetask.UpdateTaskSAXXMLSerializer;
import at.draverel.esl.updatetask.UpdateTaskXMLSerializer;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.xml.SerializeException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.List;

public class UpdateTaskXMLSerializerPerformanceTest extends
		AbstractXMLSerializerPerformanceTest {

	/**
	 * Final and created once, so every run of this test object reuses the same two serializers.
	 */
	private final UpdateTaskSAXXMLSerializer saxSerializer = new UpdateTaskSAXXMLSerializer();
	private final UpdateTaskXMLSerializer domSerializer = new UpdateTaskXMLSerializer();

	public UpdateTaskXMLSerializerPerformanceTest(File xmlFile,
			ParserType parserType, int testCount) throws FileNotFoundException,
			SerializeException, InitializationException {
		super(xmlFile, parserType, testCount);
	}

	public static void main(String[] args) throws Exception {
		new UpdateTaskXMLSerializerPerformanceTest((args.length > 0) ? new File(
				args[0]) : new File("updatetasks.xml"), ParserType.ALL, 20)
				.startTest();
	}

	@Override
	protected void executeSAXTestRun(int currentIndex)
			throws FileNotFoundException, SerializeException {
		// Each run opens a new stream on the file and parses it into a list of ExternalUpdateTask;
		// only the list's size is printed.
		List<ExternalUpdateTask> updateTasks = saxSerializer
				.parseXML(new FileInputStream(getXmlFile()));
		System.out.format("%d update tasks parsed", updateTasks.size());
	}

	@Override
	protected void executeDOMTestRun(int currentIndex)
			throws FileNotFoundException, SerializeException {
		List<ExternalUpdateTask> updateTasks = domSerializer
				.parseXML(new FileInputStream(getXmlFile()));
		System.out.format("%d update tasks parsed", updateTasks.size());
	}

	@Override
	public String getTestName() {
		// Printed at the start of startTest to label the output.
		return "UpdateTask";
	}
}
