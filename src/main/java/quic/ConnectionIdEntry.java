/*
 * Holds one connection id with its sequence number and state. The id and state are volatile, so
 * updates show across threads, while the sequence is fixed.
 */
package quic;

final class ConnectionIdEntry implements Comparable<ConnectionIdEntry> {
    private volatile ConnectionIdState state;
    private volatile Number connectionId;
    private final int sequence;

    ConnectionIdEntry(int sequence, Number id, ConnectionIdState state) {
        this.sequence = sequence;
        this.connectionId = id;
        this.state = state;
    }

    int getSequence() {
        return sequence;
    }

    ConnectionIdState getState() {
        return state;
    }

    public Number getConnectionId() {
        return connectionId;
    }

    public void setConnectionId(Number connectionId) {
        this.connectionId = connectionId;
    }

    void setState(ConnectionIdState s) {
        this.state = s;
    }

    @Override
    public int compareTo(ConnectionIdEntry other) {
        return compareSequence(other);
    }

    /**
     * Orders by sequence alone, so in a sorted set two entries with equal sequence count as one.
     */
    public int compareSequence(ConnectionIdEntry other) {
        return Integer.compare(sequence, other. sequence);
    }
}
