package io.lanvirel.core;

import java.util.Objects;

/**
 * Negative message ids are rejected; zero is accepted.
 */
public record Handshake(HandshakeVerifier peerId, short messageId, byte[] payload) {

    public Handshake(HandshakeVerifier peerId, short messageId, byte[] payload) {
        this.peerId = Objects.requireNonNull(peerId);
        this.payload = Objects.requireNonNull(payload);
        // The check runs before the field is assigned, so an invalid message id never builds a
        // record.
        ProtocolUtils.require( messageId >= 0, "Invalid protocol");
        this.messageId = messageId;
    }


}
