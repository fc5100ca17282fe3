/*
 * Keeps connection id entries in a set sorted by sequence, seeded with the original id, and
 * answers lookups by scanning that set in ascending order.
 */
package quic;

import io.lanvirel.core.ProtocolUtils;

import java.util.Collection;
import java.util.concurrent.ConcurrentSkipListSet;

abstract class ConnectionIdRegistry {
    private final ConcurrentSkipListSet<ConnectionIdEntry> entries = new ConcurrentSkipListSet<>();

    ConnectionIdRegistry(ConnectionIdEntry origId) {
        entries.add(origId);
    }

    ConnectionIdEntry findBySequence(int sequence) {
        for (ConnectionIdEntry e : entries) {
            if (e.getSequence() == sequence) {
                return e;
            }
        }
        return null;
    }

    Collection<ConnectionIdEntry> getAll() {
        return entries;
    }

    /**
     * Returns the id of the active entry with the lowest sequence, and throws when no entry is
     * active.
     */
    Number getActiveConnectionId() {
        for (ConnectionIdEntry e : entries) {
            if (e.getState().isActive()) {
                return e.getConnectionId();
            }
        }
        throw new IllegalStateException("no active connection id");
    }

    int countActive() {
        int active = 0;
        for (ConnectionIdEntry e : entries) {
            if (e.getState().isActive()) {
                active++;
            }
        }
        return active;
    }

    /**
     * first() throws NoSuchElementException if the set was emptied through getAll, which returns
     * the live set.
     */
    Number getFirstId() {
        return entries.first().getConnectionId();
    }

    void setFirstId(Number id) {
        entries.first().setConnectionId(id);
    }

    /**
     * Starts at 0, so a registry whose sequences are all 0 or negative reports 0.
     */
    int getMaxSequence() {
        int max = 0;
        for (ConnectionIdEntry e : entries) {
            if (e.getSequence() > max) {
                max = e.getSequence();
            }
        }
        return max;
    }

    /**
     * Returns the retired entry's id. Null means the sequence is unknown or its entry is already
     * inactive, and nothing changes in that case.
     */
    Integer retire(int sequence) {
        ConnectionIdEntry e = findBySequence(sequence);
        if (e != null && e.getState().isActive()) {
            e.setState(ConnectionIdState.RETIRED);
            ProtocolUtils.require(e.getConnectionId() instanceof Integer, "Invalid number");
            return (Integer) e.getConnectionId();
        }
        return null;
    }
}
