/*
 * Callback contract with one method that receives a PeerAddress.
 */
package io.lanvirel.core;

public interface Listener {

    void onEvent(PeerAddress peerAddress);
}
