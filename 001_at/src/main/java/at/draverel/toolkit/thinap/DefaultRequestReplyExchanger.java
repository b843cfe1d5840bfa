/*
 * Exchanger that takes slot requests and hands back sync bytes through a pull-style getter.
 */
package at.draverel.toolkit.thinap;

public interface DefaultRequestReplyExchanger extends RequestReceiver {

  byte[] getSync();

}
