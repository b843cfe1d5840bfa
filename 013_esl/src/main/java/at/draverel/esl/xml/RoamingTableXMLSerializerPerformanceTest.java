/*
 * Benchmarks roaming table parsing by pairing the SAX and DOM roaming table serializers with the
 * shared timing loop in the superclass. main runs both parsers 20 times on the file named by the
 * first argument, or on roamingtable.xml in the working directory.
 */
package at.draverel.esl.xml;

import at.draverel.esl.accesspoint.LegacyLabelTypeMapping;
import at.draverel.esl.wireless.RoamingTable;
import at.draverel.esl.xml.sax.RoamingTableSAXXMLSerializer;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.xml.SerializeException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class RoamingTableXMLSerializerPerformanceTest extends
		AbstractXMLSerializerPerformanceTest {

	/**
	 * Both serializers are created once per test object and reused for every run.
	 */
	private RoamingTableSAXXMLSerializer saxSerializer = new RoamingTableSAXXMLSerializer();
	private RoamingTableXMLSerializer domSerializer = new RoamingTableXMLSerializer();

	public static void main(String[] args) throws Exception {
		new RoamingTableXMLSerializerPerformanceTest((args.length > 0) ? new File(
				args[0]) : new File("roamingtable.xml"), ParserType.ALL, 20)
				.startTest();
	}

	public RoamingTableXMLSerializerPerformanceTest(File xmlFile,
			ParserType parserType, int testCount)
			throws InitializationException, FileNotFoundException,
			SerializeException {
		super(xmlFile, parserType, testCount);
	}

	@Override
	protected void executeSAXTestRun(int currentIndex)
			throws FileNotFoundException, SerializeException {
		// Each run opens a fresh stream on the file, and the SAX path also gets a new
		// LegacyLabelTypeMapping every time, so building it is part of the timed span.
		RoamingTable roamingTable = saxSerializer
				.parseXML(new FileInputStream(getXmlFile()), new LegacyLabelTypeMapping());
		System.out.format("Roaming table with %d entries parsed",
				roamingTable.getSize());
	}

	@Override
	protected void executeDOMTestRun(int currentIndex)
			throws FileNotFoundException, SerializeException {
		RoamingTable roamingTable = domSerializer
				.parseXML(new FileInputStream(getXmlFile()));
		System.out.format("Roaming table with %d entries parsed",
				roamingTable.getSize());
	}

	@Override
	public String getTestName() {
		return "Roaming Table";
	}
}
