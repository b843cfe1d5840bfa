/*
 * Selects which parser series a performance test runs; ALL means both.
 */
package at.draverel.esl.xml;

public enum ParserType {
	DOM, SAX, ALL;
}
