/*
 * Runs a full mutually authenticated TLS handshake between a client engine and a server engine in
 * memory, each with its own self-signed certificate. Each engine's outgoing messages are queued
 * together with their encryption level, and a loop feeds them through a FrameParser to the other
 * engine until both queues are empty. The tests check that both sides agree on peer certificates,
 * exchanged extensions and every traffic secret. They also check that a refused client certificate
 * or a lack of any shared application protocol aborts the handshake with the matching alert.
 */
package tls;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.ByteBuffer;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import javax.net.ssl.X509TrustManager;

import org.junit.jupiter.api.Test;

import io.lanvirel.core.CertificateVerifier;
import io.lanvirel.core.HandshakeVerifier;
import io.lanvirel.core.SelfSignedCertificate;
import io.lanvirel.core.Signer;

class HandshakeTest {

    /** A test-only extension of type 57 that carries a few bytes. */
    record Blob(byte[] data) implements TlsExtension {
        public byte[] encode() {
            // The layout is a two-byte type, a two-byte length, then the bytes; data {1} encodes
            // as 0x00 0x39 0x00 0x01 0x01.
            return ByteBuffer.allocate(4 + data.length).putShort((short) 57).putShort((short) data.length).put(data).array();
        }

        static Blob parse(ByteBuffer buffer, ParseContext context) {
            // Skips the type field, so the buffer must be positioned at the start of the
            // extension.
            buffer.getShort();
            byte[] data = new byte[buffer.getShort()];
            buffer.get(data);
            return new Blob(data);
        }
    }

    /** What one side was told by its engine. */
    static class Events implements TlsStatusEventHandler {
        final List<String> received = new ArrayList<>();
        boolean finished;

        public void extensionsReceived(TlsExtension[] extensions) {
            for (TlsExtension e : extensions) {
                // Blob data is recorded as text such as "[1]", and any other extension as its ALPN
                // protocols joined with commas; an extension of another type would fail the cast.
                received.add(e instanceof Blob ? Arrays.toString(((Blob) e).data())
                        : String.join(",", ((AlpnExtension) e).getProtocols()));
            }
        }

        public void handshakeSecretsKnown() {
        }

        public void handshakeFinished() {
            finished = true;
        }
    }

    /**
     * Both identities are made in the constructor. The client's signer is kept so its public key
     * can be compared with the peer id the server derives.
     */
    private final SelfSignedCertificate clientIdentity, serverIdentity;
    private final Signer clientSigner = Signer.generate();
    /**
     * Each entry is a pair of message and encryption level, consumed by the delivery loop in
     * handshake.
     */
    private final Deque<Object[]> toServer = new ArrayDeque<>(), toClient = new ArrayDeque<>();
    private final Events clientEvents = new Events();
    private TlsClientEngine client;
    private TlsServerEngine server;

    HandshakeTest() throws Exception {
        clientIdentity = SelfSignedCertificate.generate(clientSigner);
        serverIdentity = SelfSignedCertificate.generate(Signer.generate());
    }

    /** Runs the handshake; the server speaks only serverAlpn and checks the client with serverTrust. */
    private Events handshake(String serverAlpn, X509TrustManager serverTrust) throws Exception {
        // When the client's extensions arrive, the server answers with ALPN only if the client
        // offered serverAlpn, and it always replies with Blob {2}. The client offers only
        // "lanvirel", so its recorded ALPN entry is exactly that string.
        Events serverEvents = new Events() {
            @Override
            public void extensionsReceived(TlsExtension[] extensions) {
                super.extensionsReceived(extensions);
                if (received.contains(serverAlpn)) {
                    server.addServerExtension(AlpnExtension.create(serverAlpn));
                }
                server.addServerExtension(new Blob(new byte[]{2}));
            }
        };
        server = new TlsServerEngine(serverIdentity.certificate(), serverIdentity.privateKey(), serverTrust,
                (message, level) -> toClient.add(new Object[]{message, level}), serverEvents);
        // The client offers a single cipher suite, plus ALPN "lanvirel" and Blob {1}. Its
        // ClientHello is queued at level None and its later messages at Handshake level.
        client = new TlsClientEngine("localhost", new CertificateVerifier(), List.of(CipherSuites.TLS_AES_128_GCM_SHA256),
                List.of(AlpnExtension.create("lanvirel"), new Blob(new byte[]{1})), new TlsMessageSender() {
            public void send(ClientHello message) {
                toServer.add(new Object[]{message, EncryptionLevel.None});
            }

            public void send(FinishedMessage message) {
                toServer.add(new Object[]{message, EncryptionLevel.Handshake});
            }

            public void send(CertificateMessage message) {
                toServer.add(new Object[]{message, EncryptionLevel.Handshake});
            }

            public void send(CertificateVerifyMessage message) {
                toServer.add(new Object[]{message, EncryptionLevel.Handshake});
            }
        }, clientEvents);
        // Accepts any host name, since neither certificate is issued for "localhost".
        client.setHostnameVerifier((host, certificate) -> true);
        // Returns the client identity whatever issuers the server lists.
        client.setClientCertificateCallback(issuers -> new CertificateWithKey(clientIdentity.certificate(), clientIdentity.privateKey()));
        client.startHandshake();
        // Blob::parse is passed in so the parser can decode the test extension as well as the
        // built-in ones.
        FrameParser parser = new FrameParser(Blob::parse);
        while (!toServer.isEmpty() || !toClient.isEmpty()) {
            // Messages for the server are delivered first. An exception thrown by either engine
            // leaves the loop and propagates out of handshake.
            Deque<Object[]> queue = toServer.isEmpty() ? toClient : toServer;
            Object[] next = queue.poll();
            parser.parse(ByteBuffer.wrap(((CryptoFrame) next[0]).getBytes()), queue == toServer ? server : client,
                    (EncryptionLevel) next[1]);
        }
        return serverEvents;
    }

    @Test
    void mutuallyAuthenticatedHandshakeAgreesOnSecretsAndExtensions() throws Exception {
        Events serverEvents = handshake("lanvirel", new CertificateVerifier());
        assertEquals(serverIdentity.certificate(), client.getPeerCertificate());
        assertEquals(clientIdentity.certificate(), server.getPeerCertificate());
        // The peer id the server reads from the client certificate must equal the client signer's
        // raw public key after an encode and decode round trip.
        assertEquals(HandshakeVerifier.decodeKey(HandshakeVerifier.encodeKey(clientSigner.getRawPublicKey())),
                HandshakeVerifier.peerIdOf(server.getPeerCertificate()));
        // Entries are in receive order: ALPN first, then the Blob, as the client offered them.
        assertEquals(List.of("lanvirel", "[1]"), serverEvents.received);
        assertEquals(List.of("lanvirel", "[2]"), clientEvents.received);
        assertEquals(true, serverEvents.finished && clientEvents.finished);
        // Equal secrets on both sides show that both engines ran the same key schedule from the
        // same shared inputs.
        assertArrayEquals(client.getClientHandshakeTrafficSecret(), server.getClientHandshakeTrafficSecret());
        assertArrayEquals(client.getServerHandshakeTrafficSecret(), server.getServerHandshakeTrafficSecret());
        assertArrayEquals(client.getClientApplicationTrafficSecret(), server.getClientApplicationTrafficSecret());
        assertArrayEquals(client.getServerApplicationTrafficSecret(), server.getServerApplicationTrafficSecret());
    }

    @Test
    void untrustedClientCertificateOrNoCommonProtocolFailsWithItsAlert() {
        X509TrustManager refusing = new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                throw new CertificateException("refused");
            }

            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
        CryptoException refused = assertThrows(CryptoException.class, () -> handshake("lanvirel", refusing));
        // 42 is the TLS bad_certificate alert, raised when the server's trust manager throws.
        assertEquals(42, refused.getAlert()); // bad_certificate
        // A client certificate that is refused must not be kept as the server's peer certificate.
        assertNull(server.getPeerCertificate());
        // The aborted handshake can leave messages queued; without clearing, the next run would
        // deliver them to the new engines.
        toServer.clear();
        toClient.clear();
        // The client never offers "pns", so the server sends no ALPN reply, and the handshake must
        // fail with alert 120, no_application_protocol.
        CryptoException noAlpn = assertThrows(CryptoException.class, () -> handshake("pns", new CertificateVerifier()));
        assertEquals(120, noAlpn.getAlert()); // no_application_protocol
    }
}
