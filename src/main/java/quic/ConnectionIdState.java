package quic;

/**
 * The life of a connection id. Every id that has been issued and not yet retired counts against
 * the peer's active_connection_id_limit.
 */
enum ConnectionIdState {
    NEW, IN_USE, USED, RETIRED;

    boolean isActive() {
        return this != RETIRED;
    }
}
