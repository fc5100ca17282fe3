/*
 * Holds one endpoint's connection ids in the list inherited from ConnectionIdRegistry. The pool
 * starts with an IN_USE entry at sequence 0. addNew appends NEW entries with the next sequence
 * number. switchTo marks the entry holding the current first id as USED and the target id as
 * IN_USE, and reports whether the target was still NEW.
 */
package quic;

import java.util.Objects;

final class ConnectionIdPool extends ConnectionIdRegistry {
    ConnectionIdPool() {
        super(new ConnectionIdEntry(0, VarInt.randomConnectionId(4), ConnectionIdState.IN_USE));
    }

    ConnectionIdEntry addNew() {
        // The new sequence is one past the largest so far; for example, a maximum of 2 gives the
        // new entry sequence 3.
        int nextSequence = this.getMaxSequence() + 1;
        ConnectionIdEntry connectionIdEntry = new ConnectionIdEntry(nextSequence, VarInt.randomConnectionId(4), ConnectionIdState.NEW);
        this.getAll().add(connectionIdEntry);
        return connectionIdEntry;
    }

    /**
     * The three passes must run in this order. The NEW test has to run before markInUse, or it
     * would always see IN_USE. If the id matches no entry, the current id is still marked USED,
     * nothing becomes IN_USE, and the result is false.
     */
    boolean switchTo(Number id) {
        // Switching to the first id changes nothing.
        if (Objects.equals(this.getFirstId(), id)) {
            return false;
        }

        this.getAll().stream().filter(connectionIdEntry -> matchesCurrent(connectionIdEntry)).forEach(connectionIdEntry -> markUsed(connectionIdEntry));
        boolean wasNew = this.getAll().stream().filter(connectionIdEntry -> hasNumber(id, connectionIdEntry)).anyMatch(connectionIdEntry -> isNew(connectionIdEntry));
        this.getAll().stream().filter(connectionIdEntry -> hasIdNumber(id, connectionIdEntry)).forEach(connectionIdEntry -> markInUse(connectionIdEntry));
        return wasNew;
    }

    private boolean matchesCurrent(ConnectionIdEntry connectionIdEntry) {
        return Objects.equals(connectionIdEntry.getConnectionId(), this.getFirstId());
    }

    private static void markUsed(ConnectionIdEntry connectionIdEntry) {
        connectionIdEntry.setState(ConnectionIdState.USED);
    }

    private static boolean hasNumber(Number id, ConnectionIdEntry connectionIdEntry) {
        return Objects.equals(connectionIdEntry.getConnectionId(), id);
    }

    private static boolean isNew(ConnectionIdEntry connectionIdEntry) {
        return connectionIdEntry.getState() == ConnectionIdState.NEW;
    }

    private static boolean hasIdNumber(Number id, ConnectionIdEntry connectionIdEntry) {
        return Objects.equals(connectionIdEntry.getConnectionId(), id);
    }

    private static void markInUse(ConnectionIdEntry connectionIdEntry) {
        connectionIdEntry.setState(ConnectionIdState.IN_USE);
    }
}
