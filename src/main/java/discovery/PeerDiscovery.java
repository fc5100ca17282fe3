package discovery;

import androidx.annotation.NonNull;

import java.util.function.Consumer;

import host.Host;
import io.lanvirel.core.PeerAddress;
import io.lanvirel.core.PeerStore;

public interface PeerDiscovery {

    /**
     * Hands the peers the store knows to the consumer one by one, on the calling thread, and ends
     * quietly once that thread is interrupted.
     */
    static void discover(@NonNull Host host, @NonNull PeerStore store, @NonNull Consumer<PeerAddress> consumer) {
        for (PeerAddress peer : store.getPeers()) {
            if (Thread.currentThread().isInterrupted()) {
                return;
            }
            consumer.accept(peer);
        }
    }
}
