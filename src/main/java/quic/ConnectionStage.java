/*
 * Stages follow declaration order, and isBefore is a strict ordinal comparison.
 */
package quic;

/**
 * Tracks the connection lifecycle
 */
public enum ConnectionStage {
    Initial, HasHandshakeKeys, HasAppKeys, Confirmed;

    public boolean isBefore(ConnectionStage stage) {
        return ordinal() < stage.ordinal();
    }
}
