package quic;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import io.lanvirel.core.CertificateVerifier;
import io.lanvirel.core.HandshakeVerifier;
import io.lanvirel.core.NetworkMode;
import io.lanvirel.core.SelfSignedCertificate;
import io.lanvirel.core.Signer;
import tls.CipherSuites;

class QuicTransportTest {

    /** One side: its identity, certificate and endpoint on a loopback port. */
    static final class Peer {
        final HandshakeVerifier id;
        final SelfSignedCertificate certificate;
        final QuicEndpoint endpoint;

        Peer() throws Exception {
            Signer signer = Signer.generate();
            id = HandshakeVerifier.decodeKey(HandshakeVerifier.encodeKey(signer.getEncodedKey()));
            certificate = SelfSignedCertificate.generate(signer);
            endpoint = new QuicEndpoint(new DatagramSocket(0, InetAddress.getLoopbackAddress()), new CertificateVerifier(),
                    certificate.certificate(), certificate.privateKey(), event -> { });
        }

        InetSocketAddress address() {
            return new InetSocketAddress(InetAddress.getLoopbackAddress(), endpoint.getSocket().getLocalPort());
        }

        QuicClientConnection dial(NetworkMode mode, Peer server, Function<Stream, StreamHandler> handlers) {
            TransportParameters params = mode == NetworkMode.pns ? TransportParameters.forPns(100)
                    : TransportParameters.forLanvirel(100);
            return QuicClientConnection.create(params, "127.0.0.1", server.id, server.address(), 1,
                    List.of(CipherSuites.TLS_AES_128_GCM_SHA256), new CertificateVerifier(),
                    certificate.certificate(), certificate.privateKey(), handlers, endpoint);
        }
    }

    /** Collects a stream's data; done completes at FIN with everything received. */
    static class Collector implements StreamHandler {
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
        final CompletableFuture<byte[]> done = new CompletableFuture<>();

        public void onData(Stream stream, ByteBuffer buffer) {
            data.write(buffer.array(), buffer.position(), buffer.remaining());
        }

        public void onFinished(Stream stream) {
            done.complete(data.toByteArray());
        }

        public void onClosed(Stream stream) {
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
    static final class EchoProvider implements CryptoProvider {
        final CompletableFuture<ConnectionContext> asked = new CompletableFuture<>();

        public CipherProvider createCrypto(ConnectionContext context) {
            asked.complete(context);
            return () -> (Function<Stream, StreamHandler>) stream -> new Collector() {
                @Override
                public void onFinished(Stream s) {
                    byte[] received = data.toByteArray();
                    s.write(true, ByteBuffer.wrap(received));
                }
            };
        }

        public TransportParameters getTimer() {
            return TransportParameters.forLanvirel(100);
        }
    }

    @Test
    void handshakeAndStreamsBothWays() throws Exception {
        for (NetworkMode mode : NetworkMode.values()) {
            EchoProvider provider = new EchoProvider();
            server.endpoint.registerProtocolHandler(mode.name(), provider);
            QuicClientConnection connection = client.dial(mode, server, stream -> new Collector());
            connection.connect(5);
            assertEquals(server.id, HandshakeVerifier.peerIdOf(connection.getPeerCertificate()));
            ConnectionContext accepted = provider.asked.get(5, TimeUnit.SECONDS);
            assertEquals(client.id, accepted.getTls());
            assertEquals(mode, accepted.getStats());

            byte[] payload = new byte[100_000];
            new Random(1).nextBytes(payload);
            Collector answer = new Collector();
            Stream stream = connection.sendAndAwait(answer, true);
            stream.write(true, ByteBuffer.wrap(payload));
            assertArrayEquals(payload, answer.done.get(10, TimeUnit.SECONDS));
        }
    }
}
