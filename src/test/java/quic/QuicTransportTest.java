/*
 * End-to-end tests of QUIC endpoints talking over loopback sockets, with the helpers this class
 * and QuicLifecycleTest share. Peer wraps one side's key pair, identity and self-signed
 * certificate around a QuicEndpoint and dials with transport parameters chosen by NetworkMode.
 * EchoProvider is registered on the server under the mode's name and answers each stream by
 * sending back all it received once the stream ends. Collector gathers a stream's data and hands
 * it over through a future. Tests dial, write on streams and compare the echoed bytes, and also
 * check handshake framing, frame equality, timeouts and refusal.
 */
package quic;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.net.ConnectException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Function;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import io.lanvirel.core.CertificateVerifier;
import io.lanvirel.core.HandshakeVerifier;
import io.lanvirel.core.NetworkMode;
import io.lanvirel.core.SelfSignedCertificate;
import io.lanvirel.core.Signer;
import tls.CipherSuites;

public class QuicTransportTest {

    /** One side: its identity, certificate and endpoint on a loopback port. */
    static final class Peer {
        final HandshakeVerifier id;
        final SelfSignedCertificate certificate;
        final QuicEndpoint endpoint;

        Peer() throws Exception {
            this(new DatagramSocket(0, InetAddress.getLoopbackAddress()));
        }

        Peer(DatagramSocket socket) throws Exception {
            Signer signer = Signer.generate();
            // The public key goes through encodeKey and decodeKey, so id has the same form as the
            // peer ids the connections report, which the tests compare it with.
            id = HandshakeVerifier.decodeKey(HandshakeVerifier.encodeKey(signer.getRawPublicKey()));
            certificate = SelfSignedCertificate.generate(signer);
            endpoint = new QuicEndpoint(socket, new CertificateVerifier(),
                    certificate.certificate(), certificate.privateKey(), event -> { });
        }

        InetSocketAddress address() {
            return new InetSocketAddress(InetAddress.getLoopbackAddress(), endpoint.getSocket().getLocalPort());
        }

        QuicClientConnection dial(NetworkMode mode, HandshakeVerifier serverId, InetSocketAddress serverAddress,
                                  Function<Stream, StreamHandler> handlers) {
            // The same parameters EchoProvider gives the server for each mode.
            TransportParameters params = mode == NetworkMode.pns ? TransportParameters.forPns(100)
                    : TransportParameters.forLanvirel(100);
            // The server's expected id goes in with its address, and the client presents its own
            // certificate, so each side can check the other's id; only TLS_AES_128_GCM_SHA256 is
            // offered.
            return QuicClientConnection.create(params, "127.0.0.1", serverId, serverAddress, 1,
                    List.of(CipherSuites.TLS_AES_128_GCM_SHA256), new CertificateVerifier(),
                    certificate.certificate(), certificate.privateKey(), handlers, endpoint);
        }
    }

    /** Collects a stream's data; done completes at FIN with everything received. */
    public static class Collector implements StreamHandler {
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
        public final CompletableFuture<byte[]> done = new CompletableFuture<>();

        public void onData(Stream stream, ByteBuffer buffer) {
            // Copies the remaining bytes straight from the backing array without moving the
            // buffer's position, so only array-backed buffers work here.
            data.write(buffer.array(), buffer.position(), buffer.remaining());
        }

        public void onFinished(Stream stream) {
            done.complete(data.toByteArray());
        }

        public void onClosed(Stream stream) {
            // A close after onFinished leaves the result as it is, because a future that is
            // already complete ignores later completion.
            done.completeExceptionally(new IllegalStateException("closed"));
        }

        public boolean isBlocking() {
            return false;
        }
    }

    private final Peer server;
    private final Peer client;

    QuicTransportTest() throws Exception {
        server = new Peer();
        client = new Peer();
        server.endpoint.start();
        client.endpoint.start();
    }

    @AfterEach
    void stop() {
        client.endpoint.shutdown();
        server.endpoint.shutdown();
    }

    /** A provider that records the connection it is asked about and echoes what each stream sends. */
    static class EchoProvider implements CryptoProvider {
        /**
         * Holds the first connection the provider is asked about; later calls leave it unchanged.
         */
        final CompletableFuture<ConnectionContext> asked = new CompletableFuture<>();
        final NetworkMode mode;

        EchoProvider(NetworkMode mode) {
            this.mode = mode;
        }

        public CipherProvider acceptConnection(ConnectionContext context) throws ProtocolException {
            asked.complete(context);
            // Each stream gets a Collector whose onFinished writes all received data back and ends
            // the stream, in place of completing done.
            return () -> (Function<Stream, StreamHandler>) stream -> new Collector() {
                @Override
                public void onFinished(Stream s) {
                    byte[] received = data.toByteArray();
                    s.write(true, ByteBuffer.wrap(received));
                }
            };
        }

        public TransportParameters getTransportParameters() {
            return mode == NetworkMode.pns ? TransportParameters.forPns(100) : TransportParameters.forLanvirel(100);
        }
    }

    @Test
    void handshakeAndStreamsBothWays() throws Exception {
        // Each mode in turn, on the same two endpoints, with a fresh provider registered under the
        // mode's name.
        for (NetworkMode mode : NetworkMode.values()) {
            EchoProvider provider = new EchoProvider(mode);
            server.endpoint.registerProtocolHandler(mode.name(), provider);
            QuicClientConnection connection = client.dial(mode, server.id, server.address(), stream -> new Collector());
            connection.connect(5);
            // Each side sees the other's identity: the client through the server's certificate,
            // the server through the context it was asked about.
            assertEquals(server.id, HandshakeVerifier.peerIdOf(connection.getPeerCertificate()));
            ConnectionContext accepted = provider.asked.get(5, TimeUnit.SECONDS);
            assertEquals(client.id, accepted.getPeerId());
            assertEquals(mode, accepted.getMode());

            // 100 KB first, then more streams than the server allows at first (3 for pns, 5 for
            // lanvirel), one after another.
            for (int i = 0; i < 6; i++) {
                // Stream 0 carries 100,000 bytes and the rest 10 each, seeded by their index. Each
                // echo is awaited before the next stream opens, so six streams in a row rely on
                // credit coming back as streams finish.
                byte[] payload = new byte[i == 0 ? 100_000 : 10];
                new Random(i).nextBytes(payload);
                Collector answer = new Collector();
                Stream stream = connection.openStream(answer, true);
                stream.write(true, ByteBuffer.wrap(payload));
                assertArrayEquals(payload, answer.done.get(10, TimeUnit.SECONDS));
            }
            // Streams reset before they carry anything give the server's credit back too.
            for (int i = 0; i < 6; i++) {
                // Reset with code 0 right after opening, so none of these six ever carries data.
                connection.openStream(new Collector(), true).reset(0);
            }
            Collector answer = new Collector();
            // This last echo shows a stream can still be opened after the six resets.
            connection.openStream(answer, true).write(true, ByteBuffer.wrap(new byte[1]));
            assertArrayEquals(new byte[1], answer.done.get(10, TimeUnit.SECONDS));
        }
    }

    @Test
    void streamsOpenedTogetherAllEchoWhenWrittenLastFirst() throws Exception {
        server.endpoint.registerProtocolHandler(NetworkMode.lanvirel.name(), new EchoProvider(NetworkMode.lanvirel));
        QuicClientConnection connection = client.dial(NetworkMode.lanvirel, server.id, server.address(), stream -> new Collector());
        connection.connect(5);
        // Five streams, all opened before any write; five is within lanvirel's starting limit
        // noted in handshakeAndStreamsBothWays.
        List<Collector> answers = List.of(new Collector(), new Collector(), new Collector(), new Collector(), new Collector());
        List<Stream> streams = new ArrayList<>();
        for (Collector answer : answers) {
            streams.add(connection.openStream(answer, true));
        }
        // Written last to first, each with its own index as its one byte, so each answer must come
        // back on its own stream whatever the order.
        for (int i = streams.size() - 1; i >= 0; i--) {
            streams.get(i).write(true, ByteBuffer.wrap(new byte[] {(byte) i}));
        }
        for (int i = 0; i < answers.size(); i++) {
            assertArrayEquals(new byte[] {(byte) i}, answers.get(i).done.get(5, TimeUnit.SECONDS));
        }
    }

    @Test
    void aHandshakeMessageWhoseHeaderComesInTwoFramesIsRead() throws Exception {
        QuicClientConnection connection = client.dial(NetworkMode.lanvirel, server.id, server.address(), stream -> new Collector());
        // Dialled but never connected; the frames go straight into its Initial crypto stream.
        CryptoStream initial = connection.getCryptoStream(EncryptionLevel.Initial);
        // A ServerHello with a 2-byte body, too short to be one: it is refused once read whole.
        initial.process(new FrameReader.CryptoFrame(0, new byte[] {2, 0}, 2));
        // The first frame, at offset 0, gave only type 2 and the first length byte, too little to
        // parse. This one, at offset 2, completes the 3-byte length as 2 and adds the 2-byte body,
        // so the 6-byte message is whole and is refused.
        assertThrows(tls.CryptoException.class, () -> initial.process(new FrameReader.CryptoFrame(2, new byte[] {0, 2, 3, 3}, 4)));
    }

    @Test
    void framesBuiltApartWithTheSameBytesAreEqual() {
        // Equality and hashCode follow the frame's content, so two frames built apart from the
        // same arguments match and one with a different byte does not.
        QuicFrame frame = QuicFrame.cryptoFrame(0, new byte[] {1, 2});
        assertEquals(frame, QuicFrame.cryptoFrame(0, new byte[] {1, 2}));
        assertEquals(frame.hashCode(), QuicFrame.cryptoFrame(0, new byte[] {1, 2}).hashCode());
        assertNotEquals(frame, QuicFrame.cryptoFrame(0, new byte[] {1, 3}));
    }

    @Test
    void connectingToNothingTimesOut() throws Exception {
        // Binding and then closing a socket gives a loopback port that nothing listens on.
        DatagramSocket closed = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        InetSocketAddress nobody = new InetSocketAddress(InetAddress.getLoopbackAddress(), closed.getLocalPort());
        closed.close();
        QuicClientConnection connection = client.dial(NetworkMode.pns, server.id, nobody, stream -> new Collector());
        long start = System.currentTimeMillis();
        // With no answer, connect(1) gives up with TimeoutException, and the 2-second bound shows
        // it does not wait long past its limit.
        assertThrows(TimeoutException.class, () -> connection.connect(1));
        assertTrue(System.currentTimeMillis() - start < 2000);
    }

    @Test
    void aRefusedClientIsClosed() throws Exception {
        EchoProvider refusing = new EchoProvider(NetworkMode.lanvirel) {
            @Override
            public CipherProvider acceptConnection(ConnectionContext context) throws ProtocolException {
                // The context is recorded before the refusal, which shows the server knew the
                // client's id by the time it refused.
                asked.complete(context);
                throw new ProtocolException(ProtocolException.ErrorCode.CONNECTION_REFUSED);
            }
        };
        server.endpoint.registerProtocolHandler(NetworkMode.lanvirel.name(), refusing);
        QuicClientConnection connection = client.dial(NetworkMode.lanvirel, server.id, server.address(), stream -> new Collector());
        // The refusal reaches the client as a ConnectException from connect, and the connection
        // never counts as established.
        assertThrows(ConnectException.class, () -> connection.connect(5));
        assertEquals(client.id, refusing.asked.get(5, TimeUnit.SECONDS).getPeerId());
        assertFalse(connection.isEstablished());
    }
}
