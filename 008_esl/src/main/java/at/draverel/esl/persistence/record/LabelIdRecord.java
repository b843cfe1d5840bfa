/*
 * Exposes a record's label identifier both as a string and as a LabelId.
 */
package at.draverel.esl.persistence.record;

import at.draverel.esl.core.LabelId;

public interface LabelIdRecord {

  public String getLabelIdString();

  public LabelId getLabelId();

}
