package io.lanvirel.core;

import androidx.annotation.NonNull;

import java.net.UnknownServiceException;

/**
 * The protocols a stream can speak, each named on the stream by its id line.
 */
public enum Protocol {
    /**
     * Opens every stream's negotiation and carries no data of its own.
     */
    NEGOTIATION("/lanvirel/select/1.0.0"),
    /**
     * Places reservations on a relay hop.
     */
    RELAY_HOP("/lanvirel/relay/hop/1.0.0");

    private final String id;

    Protocol(String id) {
        this.id = id;
    }

    @NonNull
    public String getId() {
        return id;
    }

    @NonNull
    public static Protocol parse(@NonNull String id) throws UnknownServiceException {
        for (Protocol protocol : values()) {
            if (protocol.id.equals(id)) {
                return protocol;
            }
        }
        throw new UnknownServiceException("unknown protocol " + id);
    }
}
