package io.lanvirel.core;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The peer addresses a node knows, in the order they were learnt.
 */
public final class PeerStore {

    private final CopyOnWriteArrayList<PeerAddress> peers = new CopyOnWriteArrayList<>();

    public void add(@NonNull PeerAddress peer) {
        peers.addIfAbsent(peer);
    }

    @NonNull
    public List<PeerAddress> getPeers() {
        return List.copyOf(peers);
    }
}
