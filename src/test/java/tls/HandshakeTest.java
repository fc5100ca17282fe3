package tls;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Deque;
import java.util.List;

import javax.net.ssl.X509TrustManager;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;

class HandshakeTest {

    /** A test-only extension of type 57 that carries a few bytes. */
    record Blob(byte[] data) implements TlsExtension {
        public byte[] encode() {
            return ByteBuffer.allocate(4 + data.length).putShort((short) 57).putShort((short) data.length).put(data).array();
        }

        static Blob parse(ByteBuffer buffer, ParseContext context) {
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

    private final KeyPair clientKeys = keys(), serverKeys = keys();
    private final X509Certificate clientCertificate = selfSigned(clientKeys), serverCertificate = selfSigned(serverKeys);
    private final Deque<Object[]> toServer = new ArrayDeque<>(), toClient = new ArrayDeque<>();
    private final Events clientEvents = new Events();
    private TlsClientEngine client;
    private TlsServerEngine server;

    private static KeyPair keys() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(new ECGenParameterSpec("secp256r1"));
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static X509Certificate selfSigned(KeyPair keys) {
        try {
            X500Name name = new X500Name("CN=test");
            long now = System.currentTimeMillis();
            return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name, BigInteger.ONE,
                    new Date(now - 60_000), new Date(now + 3_600_000), name, keys.getPublic())
                    .build(new JcaContentSignerBuilder("SHA256withECDSA").build(keys.getPrivate())));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static X509TrustManager trusting(X509Certificate trusted) {
        return new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                checkServerTrusted(chain, authType);
            }

            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                if (!chain[0].equals(trusted)) {
                    throw new CertificateException("not trusted");
                }
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
    }

    /** Runs the handshake; the server speaks only serverAlpn and trusts the given certificate. */
    private Events handshake(String serverAlpn, X509Certificate trustedByServer) throws Exception {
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
        server = new TlsServerEngine(serverCertificate, serverKeys.getPrivate(), trusting(trustedByServer),
                (message, level) -> toClient.add(new Object[]{message, level}), serverEvents);
        client = new TlsClientEngine("localhost", trusting(serverCertificate), List.of(CipherSuites.TLS_AES_128_GCM_SHA256),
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
        client.setHostnameVerifier((host, certificate) -> true);
        client.setClientCertificateCallback(issuers -> new CertificateWithKey(clientCertificate, clientKeys.getPrivate()));
        client.startHandshake();
        FrameParser parser = new FrameParser(Blob::parse);
        while (!toServer.isEmpty() || !toClient.isEmpty()) {
            Deque<Object[]> queue = toServer.isEmpty() ? toClient : toServer;
            Object[] next = queue.poll();
            parser.parse(ByteBuffer.wrap(((CryptoFrame) next[0]).getBytes()), queue == toServer ? server : client,
                    (EncryptionLevel) next[1]);
        }
        return serverEvents;
    }

    @Test
    void mutuallyAuthenticatedHandshakeAgreesOnSecretsAndExtensions() throws Exception {
        Events serverEvents = handshake("lanvirel", clientCertificate);
        assertEquals(serverCertificate, client.getPeerCertificate());
        assertEquals(clientCertificate, server.getPeerCertificate());
        assertEquals(List.of("lanvirel", "[1]"), serverEvents.received);
        assertEquals(List.of("lanvirel", "[2]"), clientEvents.received);
        assertEquals(true, serverEvents.finished && clientEvents.finished);
        assertArrayEquals(client.getClientHandshakeTrafficSecret(), server.getClientHandshakeTrafficSecret());
        assertArrayEquals(client.getServerHandshakeTrafficSecret(), server.getServerHandshakeTrafficSecret());
        assertArrayEquals(client.getClientApplicationTrafficSecret(), server.getClientApplicationTrafficSecret());
        assertArrayEquals(client.getServerApplicationTrafficSecret(), server.getServerApplicationTrafficSecret());
    }

    @Test
    void untrustedClientCertificateOrNoCommonProtocolFailsWithItsAlert() {
        CryptoException refused = assertThrows(CryptoException.class, () -> handshake("lanvirel", serverCertificate));
        assertEquals(42, refused.getAlert()); // bad_certificate
        assertNull(server.getPeerCertificate());
        toServer.clear();
        toClient.clear();
        CryptoException noAlpn = assertThrows(CryptoException.class, () -> handshake("pns", clientCertificate));
        assertEquals(120, noAlpn.getAlert()); // no_application_protocol
    }
}
