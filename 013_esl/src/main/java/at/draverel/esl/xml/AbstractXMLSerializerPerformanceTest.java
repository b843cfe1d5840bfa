/*
 * Template for timing a parser benchmark: subclasses supply one DOM run and one SAX run over
 * getXmlFile, and startTest repeats the chosen kind testCount times, printing each run's time and
 * then the mean. With ALL, the DOM series runs and is averaged before the SAX series, and each is
 * reported separately.
 */
package at.draverel.esl.xml;

import at.draverel.toolkit.xml.SerializeException;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractXMLSerializerPerformanceTest {

	private final File xmlFile;
	private final ParserType parserType;
	private final int testCount;

	/**
	 * Only stores the arguments; the file is not opened here.
	 */
	public AbstractXMLSerializerPerformanceTest(File xmlFile,
			ParserType parserType, int testCount) throws FileNotFoundException,
			SerializeException {
		this.xmlFile = xmlFile;
		this.parserType = parserType;
		this.testCount = testCount;
	}

	public void startTest() throws FileNotFoundException, SerializeException {
		System.out.format("Starting Test %s", getTestName());
		// Anything other than DOM or SAX, which means ALL, runs both series.
		if (parserType == ParserType.DOM) {
			evaluate(runDOMTest());
		} else if (parserType == ParserType.SAX) {
			evaluate(runSAXTest());
		} else {
			evaluate(runDOMTest());
			evaluate(runSAXTest());
		}
	}

	public abstract String getTestName();

	private List<Long> runSAXTest() throws FileNotFoundException,
			SerializeException {
		List<Long> parsingTimes = new ArrayList<>();
		System.out.println("Parsing with SAX parser..");
		for (int index = 0; index < testCount; index++) {
			long start = System.nanoTime();
			executeSAXTestRun(index);
			long end = System.nanoTime();
			// Converts nanoseconds to whole milliseconds, truncated: 2,999,999 ns becomes 2 ms.
			// The timed span includes whatever the run prints.
			long parsingTime = (end - start) / 1000000;
			System.out.format("Parsing time (%d): %d ms%n", index + 1,
					parsingTime);
			parsingTimes.add(Long.valueOf(parsingTime));
		}
		return parsingTimes;
	}

	private void evaluate(List<Long> parsingTimes) {
		// Integer mean, truncated: times of 3, 4 and 4 give 11 / 3 = 3 ms.
		long sum = 0;
		for (Long time : parsingTimes) {
			sum += time.longValue();
		}
		System.out.format("Average parsing time: %d ms%n",
				(sum / parsingTimes.size()));
	}

	/**
	 * Called once per timed run with its zero-based index; its whole duration is measured.
	 */
	protected abstract void executeSAXTestRun(int currentIndex)
			throws FileNotFoundException, SerializeException;

	protected List<Long> runDOMTest() throws FileNotFoundException,
			SerializeException {
		List<Long> parsingTimes = new ArrayList<>();
		System.out.println("Parsing with DOM parser..");
		for (int index = 0; index < testCount; index++) {
			long start = System.nanoTime();
			executeDOMTestRun(index);
			long end = System.nanoTime();
			long parsingTime = (end - start) / 1000000;
			System.out.format("Parsing time (%d): %d ms%n", index + 1,
					parsingTime);
			parsingTimes.add(Long.valueOf(parsingTime));
		}
		return parsingTimes;
	}

	protected abstract void executeDOMTestRun(int currentIndex)
			throws FileNotFoundException, SerializeException;

	public File getXmlFile() {
		return xmlFile;
	}

	public ParserType getParserType() {
		return parserType;
	}

	public int getTestCount() {
		return testCount;
	}
}
