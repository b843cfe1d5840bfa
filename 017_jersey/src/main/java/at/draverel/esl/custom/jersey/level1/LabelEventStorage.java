/*
 * Keeps label events in memory, in arrival order and keyed by event id, and answers full,
 * per-label, paged and count queries over them. All methods synchronize on the instance, so
 * addEvent, cleanup and the queries do not interleave with each other.
 */
package at.draverel.esl.custom.jersey.level1;

import at.draverel.esl.core.LabelEvent;
import at.draverel.esl.core.LabelId;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;

public class LabelEventStorage {

    /**
     * LinkedHashMap keeps insertion order, which is the order every query and page walks. An
     * updated event keeps its original position.
     */
    public final LinkedHashMap<UUID, LabelEvent> labelEvents = new LinkedHashMap<UUID, LabelEvent>(4096);

    public synchronized List<LabelEvent> getLabelEvents(){
        // Returns a new list holding the stored event objects themselves, not copies, unlike the
        // paged overloads.
        return Lists.newArrayList(labelEvents.values());
    }

    public synchronized List<LabelEvent> getLabelEvents(LabelId labelId){
        final long address = labelId.toAddress().getHardwareAddress();
        return Lists.newArrayList(Collections2.filter(labelEvents.values(), new Predicate<LabelEvent>() {
            @Override
            public boolean apply(LabelEvent event) {
                return event.getLabelAddress().getHardwareAddress() == address;
            }
        }));
    }

    /**
     * Pages are zero-based, and each earlier page skips recordsPerPage events. Example: with five
     * events e0..e4, recordsPerPage 2 and page 1, e0 and e1 fill page 0, e2 and e3 are copied, and
     * e4 hits the size check and ends the loop, giving [e2, e3].
     */
    public synchronized List<LabelEvent> getLabelEvents(Integer page, int recordsPerPage){

        List<LabelEvent> results = new ArrayList<LabelEvent>();

        // Negative arguments return an empty list. A recordsPerPage of 0 also returns an empty
        // list, because the size check breaks as soon as the requested page is reached.
        if(page<0 || recordsPerPage<0){
            return results;
        }

        int currentPage = 0;
        int recordCount = 0;

        for(LabelEvent event : labelEvents.values()){
            if(currentPage == page){
                if(results.size()>=recordsPerPage){
                    break;
                }
                else {
                    // Each hit is copied with the LabelEvent copy constructor, so the returned
                    // list does not hold the stored objects.
                    results.add(new LabelEvent(event));
                }
            }
            else {
                recordCount++;
                if(recordCount>=recordsPerPage){
                    currentPage++;
                    recordCount = 0;
                }
            }
        }

        return results;
    }

    public synchronized List<LabelEvent> getLabelEvents(int page, int recordsPerPage, LabelId labelId){

        final long address = labelId.toAddress().getHardwareAddress();
        List<LabelEvent> results = new ArrayList<LabelEvent>();

        if(page<0 || recordsPerPage<0){
            return results;
        }

        int currentPage = 0;
        int recordCount = 0;

        for(LabelEvent event : labelEvents.values()){

            // Only events of the requested label count toward page boundaries, so pages are formed
            // over that label's events alone.
            if(event.getLabelAddress().getHardwareAddress()==address) {

                if (currentPage == page) {
                    if(results.size()>=recordsPerPage){
                        break;
                    }
                    else {
                        results.add(new LabelEvent(event));
                    }
                } else {
                    recordCount++;
                    if (recordCount >= recordsPerPage) {
                        currentPage++;
                        recordCount = 0;
                    }
                }
            }
        }

        return results;
    }

    public synchronized int getRecordCount() {
        return labelEvents.size();
    }

    public synchronized int getRecordCount(LabelId labelId){

        final long address = labelId.toAddress().getHardwareAddress();

        int recordCount = 0;

        for(LabelEvent event : labelEvents.values()) {

            if(event.getLabelAddress().getHardwareAddress()==address) {
                recordCount++;
            }
        }

        return recordCount;
    }

    public synchronized void addEvent(LabelEvent newEvent){

        // If the id is already present, the new data is merged into the stored event via
        // takeDataFrom, which keeps the event's place in the order.
        LabelEvent oldEvent = labelEvents.get(newEvent.getEventId());

        if(oldEvent != null){
            oldEvent.takeDataFrom(newEvent);
        }
        else {
            labelEvents.put(newEvent.getEventId(), newEvent);
        }
    }

    public synchronized void cleanup(){

        Iterator<LabelEvent> iterator = labelEvents.values().iterator();

        // Now is taken once, so every event is judged against the same instant; events received
        // more than 24 hours before it are removed.
        DateTime now = DateTime.now();

        while(iterator.hasNext()){

            LabelEvent labelEvent = iterator.next();

            if(labelEvent.getReceivedTime().plusHours(24).isBefore(now)){
                iterator.remove();
            }
        }
    }
}
