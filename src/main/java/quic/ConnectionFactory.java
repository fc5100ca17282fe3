/*
 * Opens an outgoing QUIC client connection to a peer and returns it only if the peer ID derived
 * from the certificate the peer presents equals the expected one. connectTo turns a PeerAddress
 * into an InetAddress and port. connect then builds the connection with the local host's
 * self-signed certificate and endpoint. The network mode picks the transport parameters, the trust
 * manager and the per-stream handler factory. Both trust managers are static, so one instance of
 * each serves every connection this class opens. A wrong peer ID or an unusable address surfaces
 * as a ConnectException.
 */
package quic;

import net.renvanix.PeerCertificateTrustManager;

import net.renvatec.ErrorStreamHandler;

import tls.CipherSuites;

import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.X509TrustManager;

import host.Host;
import io.lanvirel.core.CertificateVerifier;
import io.lanvirel.core.HandshakeVerifier;
import io.lanvirel.core.NetworkMode;
import io.lanvirel.core.NetworkUtils;
import io.lanvirel.core.PeerAddress;
import io.lanvirel.core.ProtocolRouter;
import io.lanvirel.core.SelfSignedCertificate;

/**
 * Creates client connections to peers.
 */
public abstract class ConnectionFactory {
    /**
     * Used for every connection whose mode is not pns.
     */
    private static final X509TrustManager peerCertificateTrustManager = new PeerCertificateTrustManager();
    /**
     * Used only for pns connections.
     */
    private static final X509TrustManager defaultTrustManager = new CertificateVerifier();

    /**
     * Runs the handshake and the identity check; connectTo reaches it only after it has built the
     * InetAddress from the peer's address bytes.
     */
    private static QuicConnection connect(Host localNode,
                                          NetworkMode mode,
                                          HandshakeVerifier remotePeerId,
                                          InetAddress address,
                                          int port) throws InterruptedException, ConnectException, TimeoutException {
        // Local peers get a 100 ms initial RTT, all others 500 ms.
        int initialRttMillis = NetworkUtils.isLocal(address) ? 100 : 500;

        SelfSignedCertificate cert = localNode.getSelfSignedCertificate();
        // The two branches differ in transport parameters, trust manager and stream handler
        // factory; the peer ID check after the handshake is the same in both.
        if (mode == NetworkMode.pns) {
            QuicClientConnection connection = QuicClientConnection.create(
                    TransportParameters.forPns(initialRttMillis),
                    address.getHostName(),
                    remotePeerId,
                    new InetSocketAddress(address, port),
                    1,
                    List.of(CipherSuites.TLS_AES_128_GCM_SHA256),
                    defaultTrustManager,
                    cert.certificate(),
                    cert.privateKey(),
                    stream -> createSessionHandler(stream), localNode.getEndpoint()
            );
            connection.connect(5);

            // The identity comes from the certificate the peer actually presented, not from the ID
            // passed in, so a peer whose certificate yields a different ID is rejected below.
            HandshakeVerifier peerId = HandshakeVerifier.peerIdOf(connection.getPeerCertificate());

            if (!Objects.equals(peerId, remotePeerId)) {
                // Closed before throwing, so a rejected handshake leaves no open connection
                // behind.
                connection.closeNoError();
                throw new ConnectException("Invalid PeerId received.");
            }

            return connection;
        } else {
            TransportParameters params = TransportParameters.forLanvirel(initialRttMillis);
            // Built once per connection and captured by the handler lambda, so every stream on
            // this connection shares one router.
            ProtocolRouter protocolRouter = new ProtocolRouter(localNode.getRouterConfig());
            QuicClientConnection connection = QuicClientConnection.create(
                    params,
                    address.getHostName(),
                    remotePeerId,
                    new InetSocketAddress(address, port),
                    1,
                    List.of(CipherSuites.TLS_AES_128_GCM_SHA256),
                    peerCertificateTrustManager,
                    cert.certificate(),
                    cert.privateKey(),
                    stream -> createKeyedHandler(protocolRouter, stream), localNode.getEndpoint()
            );
            connection.connect(5);

            // Same identity check as the pns branch.
            HandshakeVerifier peerId = HandshakeVerifier.peerIdOf(connection.getPeerCertificate());

            if (!Objects.equals(peerId, remotePeerId)) {
                connection.closeNoError();
                throw new ConnectException("Invalid PeerId received.");
            }

            return connection;
        }
    }

    public static QuicConnection connectTo(Host localNode, NetworkMode mode, PeerAddress peerAddress) throws InterruptedException, ConnectException, TimeoutException {
        InetAddress address;
        try {
            // getByAddress does no name lookup and fails only on a byte array of illegal length,
            // so a malformed address fails here rather than at connect time.
            address = InetAddress.getByAddress(peerAddress.getAddressBytes());
        } catch (Throwable throwable) {
            throw new ConnectException("invalid address " + peerAddress.getPeerId());
        }
        Objects.requireNonNull(address);

        return connect(localNode, mode, peerAddress.getPeerId(), address, peerAddress.getPort());
    }

    /**
     * The stream is ignored; every stream gets a fresh handler.
     */
    private static StreamHandler createSessionHandler(Stream stream) {
        return new ErrorStreamHandler();
    }

    /**
     * The stream is ignored; the handler depends only on the router.
     */
    private static StreamHandler createKeyedHandler(ProtocolRouter protocolRouter, Stream stream) {
        return AppSender.create(protocolRouter);
    }
}
