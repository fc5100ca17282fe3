package io.lanvirel.core;

import java.util.Objects;

/**
 * Negative versions are rejected; zero is accepted.
 */
public record Handshake(HandshakeVerifier key, short version, byte[] payload) {

    public Handshake(HandshakeVerifier key, short version, byte[] payload) {
        this.key = Objects.requireNonNull(key);
        this.payload = Objects.requireNonNull(payload);
        // The check runs before the field is assigned, so an invalid version never builds a
        // record.
        ProtocolUtils.require( version >= 0, "Invalid protocol");
        this.version = version;
    }


}
