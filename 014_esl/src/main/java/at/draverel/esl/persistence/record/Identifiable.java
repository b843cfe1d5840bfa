/*
 * Contract for objects with a settable Long id and a string identifier and name.
 */
package at.draverel.esl.persistence.record;

public interface Identifiable {

	Long getId();
	
	void setId(Long id);
	
	String getIdentifier();

	String getName();

}
