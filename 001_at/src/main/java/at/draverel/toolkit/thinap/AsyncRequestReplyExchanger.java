/*
 * Exchanger that takes slot requests and pushes replies to a registered slot-sync listener.
 */
package at.draverel.toolkit.thinap;

public interface AsyncRequestReplyExchanger extends RequestReceiver {

  void registerSlotReplyListener(ThinAPSlotSyncListener handler);

}
