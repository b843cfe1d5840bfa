/*
 * Maps a core LabelEvent to an XML LabelEvent element, with the event UUID as an attribute and the
 * label id, type, data, received time and confirmation flag as elements. The overloaded wrap
 * methods accept a single event, a plain list, explicit paging figures, or an existing
 * QueryResult, and each delegates to ESLWrapper. The paging variant first builds a QueryResult and
 * then takes the same path as the QueryResult overload.
 */
package at.draverel.esl.type.wrapper.element;

import at.draverel.esl.core.LabelEvent;
import at.draverel.esl.persistence.query.QueryResult;
import at.draverel.esl.type.wrapper.ESLWrapper;
import at.draverel.esl.type.wrapper.MappingException;
import at.draverel.esl.type.wrapper.list.ESLLabelEventPagedResult;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "LabelEvent")
@XmlRootElement(name = "LabelEvent")
public class ESLLabelEvent {
	
	@XmlAttribute(required = true)
	public UUID id;
	
	@XmlElement(required = true)
	public String LabelId;
	
	/**
	 * These are boxed Integers, so they can be null when the source event supplies null.
	 */
	public Integer Type;
	public Integer Data;
	
	public Date ReceivedTime;
	
	@XmlElement(required = false)
	public boolean Confirmed;
	

	
	/*********************************************************************************
	 * Wrap operations
	 *********************************************************************************/
	
	public static ESLLabelEvent wrap(final LabelEvent labelEvent) throws MappingException {
		return ESLWrapper.wrap(labelEvent, LabelEvent.class, ESLLabelEvent.class);
	}
	
	/**
	 * A plain list is wrapped into the paged result type without any page or total figures.
	 */
	public static ESLLabelEventPagedResult wrap(final List<LabelEvent> labelEvents) throws MappingException {
		return ESLWrapper.wrap(labelEvents, LabelEvent.class, ESLLabelEvent.class, ESLLabelEventPagedResult.class);
	}
	
	public static ESLLabelEventPagedResult wrapPaged(final int page, final int recordsPerPage, final int totalRecords, final List<LabelEvent> labelEvents) throws MappingException {
		// The arguments are reordered for newPagedResult, which takes the list, then the total,
		// then the page, then the page size; a call wrap(2, 50, 120, events) passes (events, 120,
		// 2, 50).
		final QueryResult<LabelEvent> queryResult = QueryResult.newPagedResult(labelEvents, totalRecords, page, recordsPerPage);
		return ESLWrapper.wrapPaged(queryResult, LabelEvent.class, ESLLabelEvent.class, ESLLabelEventPagedResult.class);
	}
	
	public static ESLLabelEventPagedResult wrap(final QueryResult<LabelEvent> queryResult) throws MappingException {
		return ESLWrapper.wrapPaged(queryResult, LabelEvent.class, ESLLabelEvent.class, ESLLabelEventPagedResult.class);
	}
	

	
	/*********************************************************************************
	 * Convert to ESLLabelEvent
	 *********************************************************************************/

	public static ESLLabelEvent fromLabelEvent(final LabelEvent labelEvent) {
		final ESLLabelEvent wrapper = new ESLLabelEvent();
		
		wrapper.id = labelEvent.getEventId();
		// There is no null check here, so the event must carry a label address or a
		// NullPointerException follows.
		wrapper.LabelId = labelEvent.getLabelAddress().toString();
		wrapper.Type = labelEvent.getEventType();
		wrapper.Data = labelEvent.getEventData();
		// The received time is converted with toDate(), and a missing time stays null rather than
		// failing.
		wrapper.ReceivedTime = (labelEvent.getReceivedTime() != null) ? labelEvent.getReceivedTime().toDate() : null;
		wrapper.Confirmed = labelEvent.isConfirmed();
		
		return wrapper;
	}

	public static ESLLabelEvent newExample() {
		final ESLLabelEvent example = new ESLLabelEvent();
		
		// A fresh random UUID is generated on every call, and Confirmed keeps its default of
		// false.
		example.id = UUID.randomUUID();
		example.LabelId = "B1001C4A";
		example.Type = 1;
		example.Data = 0;
		example.ReceivedTime = new Date();
		
		return example;
	}
	
}
