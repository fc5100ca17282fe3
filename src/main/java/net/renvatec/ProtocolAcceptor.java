/*
 * Gates incoming connections and returns a RequestProcessor for each one it accepts, bound to that
 * connection and the shared converter. The self check runs first, then the deny predicate, then
 * the event sink, so only accepted connections are reported.
 */
package net.renvatec;

import androidx.annotation.NonNull;

import quic.CipherProvider;
import quic.ConnectionContext;
import quic.CryptoProvider;
import quic.ProtocolException;
import quic.TransportParameters;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;

import io.lanvirel.core.Converter;
import io.lanvirel.core.EventType;
import io.lanvirel.core.HandshakeVerifier;

/**
 * Registers incoming connections and refuses those from the local peer or from denied peers.
 */
public final class ProtocolAcceptor implements CryptoProvider {

    @NonNull
    private final HandshakeVerifier localPeerId;
    /**
     * Applied to the remote peer id; a result of true refuses the connection, and the result must
     * be a Boolean for the cast.
     */
    private final Function denyPredicate;
    private final Consumer eventSink;
    /**
     * Shared by every RequestProcessor this acceptor creates; it turns each request into a
     * response frame.
     */
    private final Converter converter;

    public ProtocolAcceptor(@NonNull HandshakeVerifier localPeerId,
                            @NonNull Function denyPredicate,
                            @NonNull Consumer eventSink,
                            @NonNull Converter converter) {
        this.localPeerId = localPeerId;
        this.denyPredicate = denyPredicate;
        this.eventSink = eventSink;
        this.converter = converter;
    }


    @Override
    public CipherProvider acceptConnection(@NonNull ConnectionContext connection) throws ProtocolException {
        HandshakeVerifier remotePeerId = connection.getPeerId();
        if (Objects.equals(remotePeerId, localPeerId)) {
            throw new ProtocolException(
                    ProtocolException.ErrorCode.CONNECTION_REFUSED);
        }

        if ((Boolean) denyPredicate.apply(remotePeerId)) {
            throw new ProtocolException(
                    ProtocolException.ErrorCode.CONNECTION_REFUSED);
        }

        // A failing event sink turns into INTERNAL_ERROR, so the connection is refused instead of
        // the exception escaping.
        try {
            this.eventSink.accept(EventType.INCOMING_CONNECT_EVENT);
        } catch (Throwable e) {
            throw new ProtocolException(ProtocolException.ErrorCode.INTERNAL_ERROR);
        }

        return new RequestProcessor(connection, converter);
    }

    @Override
    public TransportParameters getTransportParameters() {
        return TransportParameters.forPns(100);
    }
}
