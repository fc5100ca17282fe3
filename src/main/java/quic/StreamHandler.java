package quic;

import java.nio.ByteBuffer;

/**
 * Receives what arrives on one stream. The transport calls it on its receiver thread, so the bytes
 * handed over must be used or copied before the call returns.
 */
public interface StreamHandler {

    /**
     * Stream data in order. A blocking handler gets all of a stream's data in one buffer once the
     * peer finished it; any other gets each piece as soon as it is in order.
     */
    void onData(Stream stream, ByteBuffer data);

    /**
     * The peer finished its side of the stream (FIN) and all its data was handed over.
     */
    void onFinished(Stream stream);

    /**
     * The stream ended without a FIN: it was reset by either side, or its connection closed.
     */
    void onClosed(Stream stream);

    /**
     * True to get the stream's data once, whole, at its end.
     */
    boolean isBlocking();
}
