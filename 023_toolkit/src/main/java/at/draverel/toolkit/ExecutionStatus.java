/*
 * Collects execution status elements in insertion order. addExecutionStatus appends another
 * status's elements as the same objects, not copies.
 */
package at.draverel.toolkit;

import java.util.ArrayList;
import java.util.List;

public class ExecutionStatus {

	private List<ExecutionStatusElement<?>> elements = new ArrayList<ExecutionStatusElement<?>>();

	public void addElement(ExecutionStatusElement<?> element) {
		elements.add(element);
	}

	public void clearElements() {
		elements.clear();
	}

	/**
	 * Returns the live list, so changes made by a caller affect this status.
	 */
	public List<ExecutionStatusElement<?>> getElements() {
		return elements;
	}

	public void addExecutionStatus(ExecutionStatus executionStatus) {
		for (ExecutionStatusElement<?> element : executionStatus.getElements()) {
			addElement(element);
		}
	}
}
