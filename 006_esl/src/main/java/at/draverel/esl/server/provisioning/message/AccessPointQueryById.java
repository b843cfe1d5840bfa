/*
 * Returns the access point records whose ID is in a set of IDs of interest, by reading every
 * record in the dataset and keeping the ones that match. Callers add, remove or clear IDs at any
 * time. The set is a concurrent set, so those edits can run while a query scans, and each lookup
 * during the scan sees the IDs present at that moment.
 */
package at.draverel.esl.server.provisioning.message;

import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.Dataset;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.query.DefaultDatasetQuery;
import at.draverel.esl.persistence.query.QueryRestriction;
import at.draverel.esl.persistence.record.AccessPointInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentSkipListSet;

public class AccessPointQueryById extends DefaultDatasetQuery<AccessPointInfo, Void>
{

   /**
    * Adding an ID twice keeps one entry. The set rejects null IDs with NullPointerException.
    */
   private final ConcurrentSkipListSet<Integer> apIds;

   public AccessPointQueryById(Dataset<AccessPointInfo> dataset, String url)
   {
      // The restriction type is Void, and getRecords never reads its restriction argument.
      super(dataset, url, Void.class);

      this.apIds = new ConcurrentSkipListSet<>();
   }

   public void addApId(Integer apId)
   {
      this.apIds.add(apId);
   }

   public void removeApId(Integer apId)
   {
      this.apIds.remove(apId);
   }

   public void removeAllApIds()
   {
      this.apIds.clear();
   }


   @Override
   protected List<AccessPointInfo> getRecords(QueryRestriction<Void> queryRestriction, Transaction<?> transaction) throws DatasetException
   {
      List<AccessPointInfo> apsOfInterest = new ArrayList<>();

      // Each query reads every record, however few IDs are set. An empty ID set yields an empty
      // list.
      for(AccessPointInfo accessPointInfo : this.dataset.queryAll(transaction))
      {
         if(apIds.contains(accessPointInfo.getAccessPointId()))
         {
            apsOfInterest.add(accessPointInfo);
         }
      }

      // The list is read-only, so a caller that tries to modify it gets
      // UnsupportedOperationException.
      return Collections.unmodifiableList(apsOfInterest);
   }


}
