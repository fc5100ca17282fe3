/*
 * Checks how a host routes streams by negotiated protocol. The dialling side writes negotiation
 * lines and then one length-prefixed payload. The receiving host hands the stream to the handler
 * registered for the chosen protocol, here a Recorder on RELAY_HOP. The tests cover the answer
 * path, the cases that abort a stream, the default stream listener, PNS connections refusing
 * streams, and streams the accepting side opens back to the dialler.
 */
package host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import io.lanvirel.core.NetworkMode;
import io.lanvirel.core.Protocol;
import io.lanvirel.core.ProtocolUtils;
import io.lanvirel.core.StreamHandler;
import quic.ConnectionFactory;
import quic.ConnectionListener;
import quic.ConnectionContext;
import quic.QuicConnection;
import quic.Stream;

class ProtocolStreamsTest {

    /** Records the events of the streams it serves; at the peer's FIN it answers with two messages. */
    static final class Recorder implements StreamHandler {
        /**
         * Appended on the host's stream threads and read by the test. Copy-on-write lets the test
         * read while streams add.
         */
        final List<String> events = new CopyOnWriteArrayList<>();
        /**
         * Completed at close or reset with the event list, giving the test a single point to wait
         * on.
         */
        final CompletableFuture<List<String>> ended = new CompletableFuture<>();
        /**
         * Set by the test and read on a stream thread, hence volatile. When it is true, onData
         * records the data and then throws.
         */
        volatile boolean failing;

        public void onStart(Stream stream) {
            events.add("start");
        }

        public void onData(Stream stream, byte[] data) throws Exception {
            events.add("data " + new String(data));
            if (failing) {
                throw new Exception("refused");
            }
        }

        public void onClose(Stream stream) {
            events.add("close");
            // Answers with two length-prefixed messages and FIN, which the dialler's Listener
            // receives as "po" and "ng".
            stream.write(true, ProtocolUtils.encodeLengthPrefixed("po".getBytes()),
                    ProtocolUtils.encodeLengthPrefixed("ng".getBytes()));
            ended.complete(events);
        }

        public void onReset(Stream stream) {
            events.add("reset");
            ended.complete(events);
        }
    }

    /** What the dialling side hears on the stream it opened. */
    static final class Listener implements ConnectionListener {
        final List<String> datagrams = new CopyOnWriteArrayList<>();
        final List<byte[]> datagramBytes = new CopyOnWriteArrayList<>();
        /**
         * Takes the first ending seen. Later callbacks leave that value in place, since complete
         * on a finished future does nothing.
         */
        final CompletableFuture<String> end = new CompletableFuture<>();

        public void onError(Throwable error) {
            end.complete("error");
        }

        public void onFinished(Stream stream) {
            // Called when the peer ends the stream with FIN, which this listener records as
            // "connected".
            end.complete("connected");
        }

        public void onClosed(Stream stream) {
            end.complete("closed");
        }

        public void onMessage(Stream stream, byte[] data) {
            datagrams.add(new String(data));
            datagramBytes.add(data);
        }
    }

    private final NodeTest.Node a;
    private final NodeTest.Node b;
    private final Recorder recorder = new Recorder();

    /**
     * JUnit makes a new instance for each test, so every test gets two fresh hosts and a fresh
     * Recorder registered on b.
     */
    ProtocolStreamsTest() throws Exception {
        a = new NodeTest.Node(0, null);
        b = new NodeTest.Node(0, null);
        b.host.getRouterConfig().put(Protocol.RELAY_HOP, recorder);
    }

    @AfterEach
    void stop() {
        a.host.stop();
        b.host.stop();
    }

    /**
     * Builds the buffers for one stream: the encoded protocol lines in order, followed by the
     * payload with its length prefix.
     */
    private static ByteBuffer[] request(String payload, Protocol... protocols) {
        ByteBuffer[] lines = ProtocolUtils.encodeAll(protocols);
        ByteBuffer[] buffers = java.util.Arrays.copyOf(lines, lines.length + 1);
        buffers[lines.length] = ProtocolUtils.encodeLengthPrefixed(payload.getBytes());
        return buffers;
    }

    @Test
    void aRegisteredProtocolGetsTheStreamAndAnswers() throws Exception {
        QuicConnection connection = ConnectionFactory.connectTo(a.host, NetworkMode.lanvirel, b.address());
        Listener listener = new Listener();
        ConnectionListener.openStream(connection, listener)
                .write(true, request("ping", Protocol.NEGOTIATION, Protocol.RELAY_HOP));
        // The recorder's close comes from the FIN written with the request.
        assertEquals(List.of("start", "data ping", "close"), recorder.ended.get(5, TimeUnit.SECONDS));
        assertEquals("connected", listener.end.get(5, TimeUnit.SECONDS));
        // The two answers arrive as separate messages, in order.
        assertEquals(List.of("po", "ng"), listener.datagrams);
    }

    @Test
    void unknownProtocolsFailingHandlersAndNegotiationPayloadsAbortTheStream() throws Exception {
        QuicConnection connection = ConnectionFactory.connectTo(a.host, NetworkMode.lanvirel, b.address());
        recorder.failing = true;
        // A single line naming a protocol for which b has no handler.
        ByteBuffer unknown = ProtocolUtils.encodeLengthPrefixed("/unknown/1.0.0\n".getBytes());
        // The three refused streams are an unknown protocol, a payload right after NEGOTIATION
        // with no protocol chosen, and RELAY_HOP reached but with its handler throwing.
        for (ByteBuffer[] refused : List.of(new ByteBuffer[]{unknown}, request("x", Protocol.NEGOTIATION),
                request("x", Protocol.NEGOTIATION, Protocol.RELAY_HOP))) {
            Listener listener = new Listener();
            // The stream is written without FIN, so a "closed" ending can only come from b
            // aborting the stream, not from a normal close.
            ConnectionListener.openStream(connection, listener).write(false, refused);
            assertEquals("closed", listener.end.get(5, TimeUnit.SECONDS));
        }
        // Only the third request reached the recorder, and after the throw it got neither close
        // nor reset.
        assertEquals(List.of("start", "data x"), recorder.events);
    }

    @Test
    void defaultListenerStreamsAndPnsConnections() throws Exception {
        QuicConnection lanvirel = ConnectionFactory.connectTo(a.host, NetworkMode.lanvirel, b.address());
        // No listener is passed, so the stream uses the default one, and the request must still
        // reach b's recorder.
        ConnectionListener.openStream(lanvirel)
                .write(true, request("quiet", Protocol.NEGOTIATION, Protocol.RELAY_HOP));
        assertEquals("data quiet", recorder.ended.get(5, TimeUnit.SECONDS).get(1));
        QuicConnection pns = ConnectionFactory.connectTo(a.host, NetworkMode.pns, b.address());
        // Opening a stream on a PNS connection throws at once instead of returning a stream.
        InterruptedException refused = assertThrows(InterruptedException.class,
                () -> ConnectionListener.openStream(pns, new Listener()));
        assertEquals("not supported alpn", refused.getMessage());
    }

    @Test
    void streamsTheServerOpensFollowTheClientsMode() throws Exception {
        Recorder aRecorder = new Recorder();
        // a also serves RELAY_HOP, so it can answer the streams b opens back.
        a.host.getRouterConfig().put(Protocol.RELAY_HOP, aRecorder);
        QuicConnection lanvirel = ConnectionFactory.connectTo(a.host, NetworkMode.lanvirel, b.address());
        QuicConnection pns = ConnectionFactory.connectTo(a.host, NetworkMode.pns, b.address());
        CompletableFuture<Object> pnsClosed = new CompletableFuture<>();
        pns.setCloseListener(pnsClosed::complete);
        // These are b's accepted connections from a, one per mode dialled above, and each one gets
        // a stream with the same request.
        for (Object accepted : b.host.getEndpoint().getConnectionsFor(a.host.getPeerId())) {
            ConnectionContext connection = (ConnectionContext) accepted;
            ConnectionListener.openStream(connection)
                    .write(true, request("back", Protocol.NEGOTIATION, Protocol.RELAY_HOP));
        }
        // The lanvirel connection delivered "back" to a's recorder.
        assertEquals("data back", aRecorder.ended.get(5, TimeUnit.SECONDS).get(1));
        // The PNS connection closes instead of carrying b's stream, while the lanvirel connection
        // stays established.
        pnsClosed.get(5, TimeUnit.SECONDS);
        assertEquals(true, lanvirel.isEstablished());
    }
}
