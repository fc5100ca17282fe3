/*
 * Routes stream lifecycle callbacks (start, data, close and reset) to the StreamHandler that the
 * HandlerTable holds for the requested protocol. When no handler is found, the stream is reset
 * with code 100 and no handler is called.
 */
package io.lanvirel.core;

import quic.Stream;

import java.util.Objects;

public record ProtocolRouter(HandlerTable handlers) {

    public void dispatchWithData(Stream stream, Protocol requestedProtocol,
                                 byte[] data) throws Exception {

        // A null protocol fails here with a NullPointerException carrying this message, before any
        // lookup.
        Objects.requireNonNull(requestedProtocol, "data unknown protocol");
        StreamHandler handler = handlers.get(requestedProtocol);
        if (handler != null) {
            // Only this path declares Exception, so anything onData throws propagates to the
            // caller.
            handler.onData(stream, data);
        } else {
            stream.reset(100L);
        }
    }

    public void dispatchClose(Stream stream, Protocol requestedProtocol) {
        Objects.requireNonNull(requestedProtocol, "data unknown protocol");
        StreamHandler handler = handlers.get(requestedProtocol);
        if (handler != null) {
            handler.onClose(stream);
        } else {
            stream.reset(100L);
        }
    }
    public void dispatchStart(Stream stream, Protocol requestedProtocol) {

        StreamHandler  handler = handlers.get(requestedProtocol);
        if (handler != null) {
            handler.onStart(stream);
        } else {
            stream.reset(100L);
        }
    }
    public void dispatchReset(Stream stream, Protocol requestedProtocol) {
        Objects.requireNonNull(requestedProtocol, "data unknown protocol");
        StreamHandler handler = handlers.get(requestedProtocol);
        if (handler != null) {
            handler.onReset(stream);
        } else {
            stream.reset(100L);
        }
    }

}
