/*
 * Accepts incoming relay connections for a QUIC server. acceptConnection refuses the local peer
 * and any peer the deny predicate flags, then reports INCOMING_CONNECT_EVENT to the event sink. It
 * returns a binding whose factory builds a fresh relay handler from the shared router for each
 * stream.
 */
package net.renvanix;

import androidx.annotation.NonNull;

import quic.ConnectionContext;
import quic.CipherProvider;
import quic.CryptoProvider;
import quic.ProtocolException;
import quic.AppSender;
import quic.Stream;
import quic.StreamHandler;
import quic.TransportParameters;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;

import io.lanvirel.core.ProtocolRouter;
import io.lanvirel.core.HandshakeVerifier;
import io.lanvirel.core.EventType;

/**
 * Server-side handler, which creates the stream handlers per connection.
 */
public class RelayAcceptor implements CryptoProvider {

    @NonNull
    private final HandshakeVerifier localPeerId;
    /**
     * Applied to the remote peer id; its result is cast to Boolean, and true refuses the
     * connection.
     */
    private final Function denyPredicate;
    /**
     * Receives an event each time a connection passes both refusal checks.
     */
    private final Consumer eventSink;
    private final ProtocolRouter router;

    public RelayAcceptor(@NonNull HandshakeVerifier localPeerId,
                         @NonNull Function denyPredicate,
                         @NonNull Consumer eventSink,
                         @NonNull ProtocolRouter router) {
        this.localPeerId = localPeerId;
        this.denyPredicate = denyPredicate;
        this.eventSink = eventSink;
        this.router = router;
    }

    /**
     * Each call builds a new handler from the router, which all handlers of this acceptor share.
     */
    private StreamHandler createStreamHandler(@NonNull Stream stream) {
        // create new relay handler for stream
        return AppSender.create(router);
    }

    @Override
    public CipherProvider acceptConnection(@NonNull ConnectionContext connection) throws ProtocolException {
        HandshakeVerifier remotePeerId = connection.getPeerId();
        // A connection whose peer id equals the local one, a connection to itself, is refused
        // before the deny check runs.
        if (Objects.equals(remotePeerId, localPeerId)) {
            throw new ProtocolException(
                    ProtocolException.ErrorCode.CONNECTION_REFUSED);
        }

        if ((Boolean) denyPredicate.apply(remotePeerId)) {
            throw new ProtocolException(
                    ProtocolException.ErrorCode.CONNECTION_REFUSED);
        }

        // Any failure in the event sink is reported as INTERNAL_ERROR, so no unchecked exception
        // leaves acceptConnection.
        try {
            // Reached only after both checks pass, so refused peers never produce an event.
            this.eventSink.accept(EventType.INCOMING_CONNECT_EVENT);
        } catch (Throwable e) {
            throw new ProtocolException(ProtocolException.ErrorCode.INTERNAL_ERROR);
        }
        // Every stream gets a new handler built from the router.
        return new StreamHandlerBinding((Function<Stream, StreamHandler>) stream ->
                createStreamHandler(stream));
    }

    @Override
    public TransportParameters getTransportParameters() {
        return TransportParameters.forLanvirel(100);
    }
}
