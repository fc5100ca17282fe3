package quic;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import io.lanvirel.core.HandshakeVerifier;
import io.lanvirel.core.NetworkMode;
import tls.AlpnExtension;
import tls.CipherSuites;
import tls.CryptoFrame;
import tls.TlsExtension;
import tls.TlsServerEngine;
import tls.TlsStatusEventHandler;

/**
 * The server side of a connection, made by QuicEndpoint from a client's first Initial packet. It
 * runs the server handshake, which asks for the client's certificate; once the client is known, the
 * CryptoProvider registered for the chosen ALPN accepts or refuses it and gives the handler of
 * each stream the client opens.
 */
public final class ConnectionContext extends QuicConnection {

    /**
     * Both profiles, TransportParameters.forLanvirel and forPns, give this initial_max_data, and
     * the acceptors ask for an initial RTT of 100 ms; the ALPN that picks a profile is not known
     * yet when the connection is made.
     */
    private static final int INITIAL_MAX_DATA = 786432;
    private static final int INITIAL_RTT = 100;

    private final QuicEndpoint endpoint;
    private final Number originalDcid;
    private final ConnectionIdPool localIds;
    private final ConnectionIdManager peerIds;
    private final TlsServerEngine tlsEngine;
    private volatile String protocol;
    private volatile HandshakeVerifier peerId;
    private volatile boolean authenticated = false;
    private volatile Function handlerFactory;

    ConnectionContext(QuicEndpoint endpoint, int version, InetSocketAddress remoteAddress, Number peerScid,
                      Number originalDcid) {
        super(version, false, INITIAL_MAX_DATA, INITIAL_RTT, endpoint.getSocket(), remoteAddress);
        this.endpoint = endpoint;
        this.originalDcid = originalDcid;
        this.localIds = new ConnectionIdPool();
        this.peerIds = new ConnectionIdManager(peerScid);
        this.installInitialKeys(originalDcid);
        this.tlsEngine = new TlsServerEngine(endpoint.getCertificate(), endpoint.getPrivateKey(),
                endpoint.getTrustManager(), this::sendHandshakeMessage, new TlsStateListener());
        this.initCryptoStreams(tlsEngine);
        this.setState(ConnectionState.Handshaking);
    }

    /**
     * The first packet, which QuicEndpoint opened itself: it is recorded for acknowledgement as
     * decodePacket would, and the sender starts.
     */
    void onPacketReceived(IncomingPacket packet) {
        updateKeysAndLargestReceived(packet);
        startSender();
    }

    private void sendHandshakeMessage(CryptoFrame message, tls.EncryptionLevel level) {
        EncryptionLevel space = level == tls.EncryptionLevel.None ? EncryptionLevel.Initial
                : level == tls.EncryptionLevel.Handshake ? EncryptionLevel.Handshake : EncryptionLevel.App;
        getCryptoStream(space).write(message);
        signalSender();
    }

    /**
     * The client's transport parameters, read as QuicClientConnection reads the server's.
     */
    private void applyPeerSettings(ConnectionSettings peerParams, ConnectionSettings localParams) {
        this.ackDelayScale.set(peerParams.getAckDelayScale());
        this.setPeerFlowLimits(peerParams.getInitialMaxData(), peerParams.getMaxStreamDataLocal(),
                peerParams.getMaxStreamDataRemote(), peerParams.getInitialMaxStreamDataUni());
        this.setMaxStreamsBidi(peerParams.getInitialMaxStreamsBidi());
        this.setMaxStreamsUni(peerParams.getInitialMaxStreamsUni());
        this.maxAckDelay = peerParams.getMaxAckDelay();
        this.negotiateIdleTimeout(localParams.getIdleTimeout(), peerParams.getIdleTimeout());
    }

    /**
     * The connection ids of this side, under which QuicEndpoint routes the client's packets.
     */
    Collection<ConnectionIdEntry> getConnectionIds() {
        return localIds.getAll();
    }

    /**
     * True once the client's certificate passed the trust manager and its handshake completed.
     */
    public boolean isAuthenticated() {
        return authenticated;
    }

    /**
     * The client's peer id, from its certificate; null until the handshake completed.
     */
    @Override
    public HandshakeVerifier getPeerId() {
        return peerId;
    }

    @Override
    public NetworkMode getMode() {
        return protocol == null ? null : NetworkMode.valueOf(protocol);
    }

    @Override
    Function getStreamHandlerFactory() {
        return handlerFactory;
    }

    @Override
    Integer getSourceConnectionId() {
        return (Integer) localIds.getFirstId();
    }

    @Override
    Number getDestinationConnectionId() {
        return peerIds.getActiveConnectionId();
    }

    /**
     * 1-RTT packets are read only once the handshake completed (RFC 9001, section 5.7); an earlier
     * one throws, stays unacknowledged and comes again. After the ClientHello, whose processing
     * gives the server its 1-RTT secrets, the 1-RTT keys are installed.
     */
    @Override
    boolean handleFrames(IncomingPacket packet, long receivedAtMillis) throws IOException {
        if (packet.getSpace() == EncryptionLevel.App && !isEstablished()) {
            throw new IOException("1-RTT packet before the handshake completed");
        }
        boolean ackEliciting = parseFrames(packet, receivedAtMillis);
        if (handshakeState.compareAndSet(ConnectionStage.HasHandshakeKeys, ConnectionStage.HasAppKeys)) {
            installAppKeys(tlsEngine, CipherSuites.TLS_AES_128_GCM_SHA256);
        }
        return ackEliciting;
    }

    /**
     * Only a server sends HANDSHAKE_DONE.
     */
    @Override
    void onHandshakeDone(FrameReader.PingFrame frame) {
        closeConnection(EncryptionLevel.App, new ProtocolException(ProtocolException.ErrorCode.PROTOCOL_VIOLATION));
    }

    @Override
    void onNewConnectionId(FrameReader.NewConnectionIdFrame frame) {
        peerIds.addConnectionId(frame.getSequenceNumber(), frame.getConnectionId(), frame.getStatelessResetToken());
    }

    /**
     * Only a server sends NEW_TOKEN.
     */
    @Override
    void onNewToken(FrameReader.NewTokenFrame frame) {
    }

    /**
     * This side issues no connection id beside its first, so there is none to retire.
     */
    @Override
    void onRetireConnectionId(FrameReader.StreamIdFrame frame, Number destinationId) {
    }

    @Override
    void handleSenderError(Throwable throwable) {
        setState(ConnectionState.Failed);
        releaseResources();
        closeImmediately();
    }

    /**
     * The connection leaves the endpoint's routing.
     */
    @Override
    void closeImmediately() {
        super.closeImmediately();
        endpoint.removeServerConnection(this);
    }

    private class TlsStateListener implements TlsStatusEventHandler {

        /**
         * The ClientHello's extensions: the ALPN is the first the endpoint has a CryptoProvider
         * for, and the answer carries it with this side's transport parameters. Without a match
         * nothing is added and the engine refuses the handshake.
         */
        @Override
        public void extensionsReceived(TlsExtension[] extensions) {
            ConnectionSettings peerParams = null;
            String[] offered = new String[0];
            for (TlsExtension extension : extensions) {
                if (extension instanceof TransportParametersExtension) {
                    peerParams = ((TransportParametersExtension) extension).getParameters();
                } else if (extension instanceof AlpnExtension) {
                    offered = ((AlpnExtension) extension).getProtocols();
                }
            }
            Optional chosen = endpoint.findSupportedProtocol(List.of(offered));
            if (peerParams == null || chosen.isEmpty()) {
                return;
            }
            protocol = (String) chosen.get();
            ConnectionSettings localParams = ConnectionSettings.createForServer(originalDcid, getSourceConnectionId(), 4,
                    endpoint.createConfig(protocol), null);
            applyLocalSettings(localParams);
            applyPeerSettings(peerParams, localParams);
            tlsEngine.addServerExtension(AlpnExtension.create(protocol));
            tlsEngine.addServerExtension(TransportParametersExtension.create(quicVersion, localParams, false));
        }

        @Override
        public void handshakeSecretsKnown() {
            installHandshakeKeys(tlsEngine, CipherSuites.TLS_AES_128_GCM_SHA256);
            handshakeState.set(ConnectionStage.HasHandshakeKeys);
        }

        /**
         * The client's Finished checked out: its peer id is known, and the CryptoProvider of the
         * ALPN accepts the connection or refuses it with the ProtocolException it throws. An
         * accepted client gets HANDSHAKE_DONE.
         */
        @Override
        public void handshakeFinished() {
            discardSpace(EncryptionLevel.Initial);
            finishInitial();
            peerId = HandshakeVerifier.peerIdOf(tlsEngine.getPeerCertificate());
            authenticated = true;
            try {
                handlerFactory = endpoint.createProtocolHandler(protocol, ConnectionContext.this).getFunction();
            } catch (ProtocolException e) {
                closeConnection(EncryptionLevel.App, e);
                return;
            }
            queueFrame(EncryptionLevel.App, QuicFrame.handshakeDone);
            discardSpace(EncryptionLevel.Handshake);
            finishHandshake();
            handshakeState.set(ConnectionStage.Confirmed);
            setState(ConnectionState.Connected);
        }
    }
}
