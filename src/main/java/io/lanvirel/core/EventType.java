/*
 * Enumerates two event kinds: outgoing reserve and incoming connect.
 */
package io.lanvirel.core;

public enum EventType {
    OUTGOING_RESERVE_EVENT,
    INCOMING_CONNECT_EVENT
}
