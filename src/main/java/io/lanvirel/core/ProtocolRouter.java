package io.lanvirel.core;

import quic.QuicStream;

import java.util.Objects;

/**
 * Looks up the handler registered for the requested protocol and forwards the stream event to it.
 */
public record ProtocolRouter(HandlerTable handlers) {

    public void dispatchWithData(QuicStream stream, Protocol requestedProtocol,
                                 byte[] data) throws Exception {

        Objects.requireNonNull(requestedProtocol, "data unknown protocol");
        ConnectionIdState handler = handlers.get(requestedProtocol);
        if (handler != null) {
            handler.handleWithData(stream, data);
        } else {
            // No handler is registered for this protocol, so the stream is reset with code 100
            // rather than left open.
            stream.reset(100L);
        }
    }

    /**
     * Same lookup as dispatchWithData, but with no payload.
     */
    public void dispatch(QuicStream stream, Protocol requestedProtocol) {
        Objects.requireNonNull(requestedProtocol, "data unknown protocol");
        ConnectionIdState handler = handlers.get(requestedProtocol);
        if (handler != null) {
            handler.handle(stream);
        } else {
            stream.reset(100L);
        }
    }
    public void dispatchReset(QuicStream stream, Protocol requestedProtocol) {

        ConnectionIdState  handler = handlers.get(requestedProtocol);
        if (handler != null) {
            handler.handleReset(stream);
        } else {
            stream.reset(100L);
        }
    }
    /**
     * Any close on a protocol without a handler ends in a reset, not a clean close.
     */
    public void dispatchClose(QuicStream stream, Protocol requestedProtocol) {
        Objects.requireNonNull(requestedProtocol, "data unknown protocol");
        ConnectionIdState handler = handlers.get(requestedProtocol);
        if (handler != null) {
            handler.handleClose(stream);
        } else {
            stream.reset(100L);
        }
    }

}
