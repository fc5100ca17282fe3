package app.handshake;

import androidx.annotation.NonNull;

import java.net.ConnectException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import host.Host;
import io.lanvirel.core.Protocol;
import io.lanvirel.core.ProtocolUtils;
import quic.Stream;
import quic.ConnectionListener;
import quic.QuicConnection;
import tech.welvirix.proto.Circuit$HopMessage;
import tech.welvirix.proto.RelayStatus;

/**
 * Places a reservation on a hop: a new stream asks for RESERVE under the hop protocol, and only a
 * STATUS answer with OK is taken.
 */
public interface HandshakeRunner {

    /**
     * How long the hop has to answer.
     */
    int ANSWER_TIMEOUT_SECONDS = 5;

    /**
     * Throws when the hop does not answer OK in time, naming the status it gave.
     */
    static void run(@NonNull QuicConnection connection, @NonNull Host.Config config) throws Exception {
        CompletableFuture<byte[]> answer = new CompletableFuture<>();
        Stream stream = ConnectionListener.openStream(connection, new ConnectionListener() {
            private volatile byte[] message = ProtocolUtils.EMPTY_BYTES;

            @Override
            public void onError(Throwable error) {
                answer.completeExceptionally(error);
            }

            @Override
            public void onFinished(Stream stream) {
                answer.complete(message);
            }

            @Override
            public void onClosed(Stream stream) {
                answer.completeExceptionally(new ConnectException("stream closed by the hop"));
            }

            @Override
            public void onMessage(Stream stream, byte[] data) {
                message = data;
            }
        });
        stream.write(true, ProtocolUtils.encodeAllWithProto(Circuit$HopMessage.newBuilder()
                .setType(Circuit$HopMessage.Type.RESERVE).build(), Protocol.NEGOTIATION, Protocol.RELAY_HOP));
        Circuit$HopMessage reply = Circuit$HopMessage.parseFrom(answer.get(ANSWER_TIMEOUT_SECONDS, TimeUnit.SECONDS));
        if (reply.getType() != Circuit$HopMessage.Type.STATUS || reply.getStatus() != RelayStatus.OK) {
            throw new ConnectException("reservation refused: " + reply.getType() + " " + reply.getStatus());
        }
    }
}
