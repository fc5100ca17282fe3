/*
 * Manages reservations on hop servers and marks each reserved connection with the RESERVATION
 * attribute. reserveFromPeers counts connections that already carry the attribute, then runs peer
 * discovery as one task on a single-thread executor. Each discovered peer goes through
 * reserveWithinLimit, which calls reserve until maxReservations is reached or the timeout expires.
 * reserve connects and runs the handshake before it sets the attribute, and a close listener
 * clears it again, so listReservations reflects live reservations. OUTGOING_RESERVE_EVENT goes to
 * the host's event sink both when a reservation is made and when its connection closes.
 */
package net.renvanix;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import quic.ConnectionFactory;
import quic.QuicConnection;

import app.handshake.HandshakeRunner;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import host.Host;
import io.lanvirel.core.EventType;
import io.lanvirel.core.NetworkMode;
import io.lanvirel.core.PeerAddress;
import io.lanvirel.core.PeerAddressList;
import io.lanvirel.core.PeerStore;
import io.lanvirel.core.ProtocolUtils;

import discovery.PeerDiscovery;

/**
 * Reservations on hop servers.
 */
public interface RelayReservations {

    /**
     * Key whose presence on a connection marks it as a reservation; the value set is Boolean.TRUE.
     */
    String RESERVATION_ATTRIBUTE = "RESERVATION";

    private static void reserveWithinLimit(@NonNull Set reservationPeerIds,
                                           @NonNull AtomicInteger counter,
                                           int maxReservations,
                                           @NonNull Host host,
                                           @NonNull ExecutorService executor,
                                           @NonNull PeerAddress peer) {
        // add fails for a peer that was already reserved at the start or already tried in this
        // run. Each peer is therefore attempted at most once, and a failed attempt is not retried.
        if (reservationPeerIds.add(peer.getPeerId())) {
            // The counter starts at the number of existing reservations. With maxReservations 3
            // and none existing, attempts continue until a third success brings the counter to 3.
            if (counter.get() >= maxReservations) {
                return;
            }
            try {
                reserve(host, peer);
                // Reaching the limit stops the executor at once, interrupting the discovery task.
                if (counter.incrementAndGet() >= maxReservations) {
                    executor.shutdownNow();
                }
            } catch (Exception e) {
                if (e instanceof InterruptedException) {
                    // Keeps the interrupt, so the discovery task ends at its timeout.
                    Thread.currentThread().interrupt();
                }
                ProtocolUtils.logWarning("Exception hopReserve " + e.getMessage());
            }

        }
    }

    private static void removeReservation(@NonNull Host host, @NonNull QuicConnection connection,
                                        @Nullable PeerAddress peer) {
        // Clearing the attribute drops the connection from listReservations and from the seed set
        // of a later reserveFromPeers.
        connection.removeAttribute(RESERVATION_ATTRIBUTE);
        if (peer != null) {
            host.getEventSink().accept(EventType.OUTGOING_RESERVE_EVENT);
        }
    }

    private static void onConnectionClosed(@NonNull Host host, @NonNull QuicConnection connection) {
        // A connection closed before its handshake finished has no attribute, so a failed reserve
        // triggers no event here.
        if (connection.hasAttribute(RESERVATION_ATTRIBUTE)) {
            removeReservation(host, connection,
                    PeerAddress.of(connection.getPeerId(), connection.getRemoteAddress()));
        }
    }

    /**
     * Places a reservation on a hop server.
     *
     * @param address hop server
     */
    static void reserve(@NonNull Host host, @NonNull PeerAddress address) throws Exception {
        QuicConnection connection = ConnectionFactory.connectTo(host,
                NetworkMode.lanvirel, address);

        connection.enablePing();

        // The listener is set before the handshake, so a reservation made later is cleaned up
        // whenever the connection closes.
        connection.setCloseListener(
                (Consumer<QuicConnection>) c -> onConnectionClosed(host, c));

        try {
            HandshakeRunner.run(connection, host.getConfig());

            connection.setAttribute(RESERVATION_ATTRIBUTE, Boolean.TRUE);
            host.getEventSink().accept(EventType.OUTGOING_RESERVE_EVENT);
        } catch (Throwable throwable) {
            // The failed connection is closed and the error rethrown, so reserveWithinLimit logs
            // it and does not count it.
            connection.closeNoError(); // reservation failed

            throw throwable;
        }
    }

    /**
     * List the reservations which are currently active (known connections to other peers)
     *
     * @return list of current reservations
     */
    static PeerAddressList listReservations(@NonNull Host host) {
        PeerAddressList result = new PeerAddressList();
        Set<QuicConnection> connections = (Set<QuicConnection>) host.getConnectionStore().getAll();

        for (QuicConnection connection : connections) {
            if (connection.hasAttribute(RESERVATION_ATTRIBUTE)) {
                result.add(PeerAddress.of(connection.getPeerId(), connection.getRemoteAddress()));
            }
        }
        return result;
    }


    /**
     * Starts a circuit relay reservation to other peers determined by the peerStore
     */
    static void reserveFromPeers(@NonNull Host host,
                                 int maxReservations,
                                 int timeout) {
        Set reservationPeerIds = ConcurrentHashMap.newKeySet();
        Set<QuicConnection> connections = (Set<QuicConnection>) host.getConnectionStore().getAll();
        for (QuicConnection connection : connections) {
            if (connection.hasAttribute(RESERVATION_ATTRIBUTE)) {
                reservationPeerIds.add(connection.getPeerId());
            }
        }
        // Seeding the counter with existing reservations means that, for example, two held
        // reservations and a maxReservations of 3 allow one more.
        AtomicInteger counter = new AtomicInteger(reservationPeerIds.size());

        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            PeerStore peerStore = host.getConfig().getPeerStore();

            executor.execute(() -> reserveTask(host, peerStore, reservationPeerIds, counter,
                    maxReservations, executor));

            // shutdown accepts no further tasks but lets discovery run; awaitTermination then
            // waits up to timeout seconds before the task is interrupted.
            executor.shutdown();

            if (!executor.awaitTermination(timeout, TimeUnit.SECONDS)) {
                executor.shutdownNow();
            }

        } catch (InterruptedException e) {
            // If the waiting thread is interrupted, discovery is stopped and the interrupt flag is
            // restored for the caller.
            executor.shutdownNow();
            Thread.currentThread().interrupt();
        }
    }

    private static void reserveTask(@NonNull Host host,
                                    @NonNull PeerStore peerStore,
                                    @NonNull Set reservationPeerIds,
                                    @NonNull AtomicInteger counter,
                                    int maxReservations, @NonNull ExecutorService executor) {
        PeerDiscovery.discover(host, peerStore,
                (peer) -> {
                    reserveWithinLimit(reservationPeerIds, counter, maxReservations,
                            host, executor, peer);
                });
    }

}
