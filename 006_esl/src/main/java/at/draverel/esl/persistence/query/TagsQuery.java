/*
 * Gathers the distinct tag strings of all label info records into Tag objects, scanning the whole
 * dataset on each call.
 */
package at.draverel.esl.persistence.query;

import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.Dataset;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.record.LabelInfo;
import at.draverel.esl.type.Tag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** All available tags. */
public class TagsQuery extends DefaultQuery<Tag,Void> {

  private final Dataset<LabelInfo> dataset;

  /**
   * @param dataset
   *          Dataset (required).
   */
  public TagsQuery(Dataset<LabelInfo> dataset) {
    super("tags", Tag.class, Void.class);
    this.dataset = dataset;
  }

  @Override
  protected List<Tag> getRecords(QueryRestriction<Void> queryRestriction, Transaction<?> transaction) throws DatasetException {
    // The set removes repeats as far as Tag's equality allows. Its iteration order is unspecified,
    // so the read-only list may come back in a different order each time.
    Set<Tag> tags = new HashSet<>();
    for (LabelInfo labelInfo : dataset.queryAll(transaction)) {
      for (String tag : labelInfo.getTags()) {
        tags.add(new Tag(tag));
      }
    }
    return Collections.unmodifiableList(new ArrayList<>(tags));
  }

}
