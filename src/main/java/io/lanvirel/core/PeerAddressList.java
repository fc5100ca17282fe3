package io.lanvirel.core;

import java.util.ArrayList;

/**
 * Peer addresses in order; equal when their addresses are.
 */
public final class PeerAddressList extends ArrayList<PeerAddress> {

    public PeerAddressList() {
    }

    public PeerAddressList(int initialCapacity) {
        super(initialCapacity);
    }
}
