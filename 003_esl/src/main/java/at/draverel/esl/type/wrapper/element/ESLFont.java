/*
 * Maps font data to an XML Font element that carries name and fileName attributes. An element is
 * built either by copying from a FontRecord or as a fixed sample. A paged query result of
 * FontRecords is handed to ESLWrapper.wrapPaged together with the record class, this element class
 * and the paged list class.
 */
package at.draverel.esl.type.wrapper.element;

import at.draverel.esl.persistence.query.QueryResult;
import at.draverel.esl.persistence.record.FontRecord;
import at.draverel.esl.type.wrapper.ESLWrapper;
import at.draverel.esl.type.wrapper.MappingException;
import at.draverel.esl.type.wrapper.list.ESLFontPagedResult;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "Font")
@XmlRootElement(name = "Font")
public class ESLFont {
	
	@XmlAttribute
	public String name;
	
	@XmlAttribute
	public String fileName;
	

	
	/*********************************************************************************
	 * Wrap operations
	 *********************************************************************************/
	
	public static ESLFontPagedResult wrap(final QueryResult<FontRecord> queryResult) throws MappingException {
		// The three class arguments tell the generic wrapper which source type, element type and
		// paged container type to use for this result.
		return ESLWrapper.wrapPaged(queryResult, FontRecord.class, ESLFont.class, ESLFontPagedResult.class);
	}

	
	/*********************************************************************************
	 * Convert to ESLFont
	 *********************************************************************************/

	public static ESLFont fromFontRecord(final FontRecord fontRecord) {
		final ESLFont wrapper = new ESLFont();
		
		wrapper.name = fontRecord.getName();
		wrapper.fileName = fontRecord.getFontFilename();
		
		return wrapper;
	}

	public static ESLFont newExample() {
		final ESLFont example = new ESLFont();
		
		example.name = "Arial";
		// A null fileName leaves the sample without that attribute, because JAXB does not write
		// null attributes.
		example.fileName = null;
		
		return example;
	}
	
}
