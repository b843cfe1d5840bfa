/*
 * Turns the records of one dataset commit into user messages. It registers itself as a listener in
 * its constructor, then on each notification counts inserted, updated and deleted records and
 * reports the failed ones one by one. After the loop it posts one summary line for each non-zero
 * count. The noun in each line is singular only for a count of exactly 1.
 */
package at.draverel.esl.persistence;

import at.draverel.esl.persistence.dataset.Dataset;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.record.CommitState;
import at.draverel.esl.persistence.record.Commitable;
import at.draverel.toolkit.userinfo.UserInfo;

import java.util.Collection;

public class DatasetModifiedNotification<T extends Commitable> implements DatasetModifiedListener<T> {

   private final UserInfo userInfo;
   private final String singularName;
   private final String pluralName;

   public DatasetModifiedNotification(Dataset<T> dataset, UserInfo userInfo, String singularName, String pluralName) {
      this.userInfo = userInfo;
      this.singularName = singularName;
      this.pluralName = pluralName;
      // Registering here means building the object is enough to start receiving notifications; no
      // separate call is needed.
      dataset.addDatasetModifiedListener(this);
   }

   @Override
   public void recordsModified(Collection<T> records, Transaction<?> transaction) {
      int insertedCount = 0;
      int updatedCount = 0;
      int deletedCount = 0;

      for (Commitable commit : records) {
         CommitState commitState = commit.getCommitState();
         String commitMessage = commit.getCommitMessage();

         // Records without a commit state are skipped entirely. Otherwise the checks run in the
         // order inserted, updated, deleted, failed, and the first one that matches decides the
         // record, because of the continue statements.
         if (commitState != null) {
            if (commitState.isInserted()) {
               insertedCount++;
               continue;
            }

            if (commitState.isUpdated()) {
               updatedCount++;
               continue;
            }

            if (commitState.isDeleted()) {
               deletedCount++;
               continue;
            }

            if (commitState.isFailed()) {
               // A failure is reported immediately for each record, while successes are only
               // counted for the summary below.
               userInfo.addError("Failed to modify %s %s: %s",
                                 singularName,
                                 commit.getName(),
                                 commitMessage);
            }
         }
      }

      if (insertedCount > 0) {
         // For example, with singular "label" and plural "labels", 3 inserts give "3 labels
         // inserted" and 1 gives "1 label inserted".
         userInfo.addInfo("%d %s inserted", insertedCount, (insertedCount == 1) ? singularName : pluralName);
      }
      if (updatedCount > 0) {
         userInfo.addInfo("%d %s updated", updatedCount, (updatedCount == 1) ? singularName : pluralName);
      }
      if (deletedCount > 0) {
         userInfo.addInfo("%d %s deleted", deletedCount, (deletedCount == 1) ? singularName : pluralName);
      }
   }
}
