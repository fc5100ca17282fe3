package host;

import androidx.annotation.NonNull;

import java.net.DatagramSocket;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;

import io.lanvirel.core.CertificateVerifier;
import io.lanvirel.core.Converter;
import io.lanvirel.core.EventType;
import io.lanvirel.core.HandlerTable;
import io.lanvirel.core.HandshakeVerifier;
import io.lanvirel.core.NetworkMode;
import io.lanvirel.core.PeerStore;
import io.lanvirel.core.Protocol;
import io.lanvirel.core.ProtocolRouter;
import io.lanvirel.core.ProtocolUtils;
import io.lanvirel.core.SelfSignedCertificate;
import io.lanvirel.core.Signer;
import net.renvanix.NoDataStreamHandler;
import net.renvanix.RelayAcceptor;
import net.renvatec.ProtocolAcceptor;
import quic.QuicEndpoint;

/**
 * A node: its identity and certificate, the UDP socket and QUIC endpoint that serve both
 * directions, the acceptors of the "pns" and "lanvirel" modes, and the handlers of the protocols
 * its lanvirel streams speak.
 */
public final class Host {

    private final HandshakeVerifier peerId;
    private final SelfSignedCertificate selfSignedCertificate;
    private final Config config;
    private final HandlerTable routerConfig = new HandlerTable();
    private final DatagramSocket socket;
    private final QuicEndpoint endpoint;

    /**
     * Starts the node on the given UDP port, or on a free one when that port is busy.
     */
    public Host(@NonNull Signer signer, int port, @NonNull Config config) throws Exception {
        this.peerId = HandshakeVerifier.decodeKey(HandshakeVerifier.encodeKey(signer.getRawPublicKey()));
        this.selfSignedCertificate = SelfSignedCertificate.generate(signer);
        this.config = config;
        this.socket = ProtocolUtils.openDatagramSocket(port);
        this.endpoint = new QuicEndpoint(socket, new CertificateVerifier(), selfSignedCertificate.certificate(),
                selfSignedCertificate.privateKey(), config.getEventSink());
        routerConfig.put(Protocol.NEGOTIATION, new NoDataStreamHandler());
        // The mode names are the ALPN ids; the handlers must be in place before the endpoint starts.
        endpoint.registerProtocolHandler(NetworkMode.pns.name(), new ProtocolAcceptor(peerId,
                config.getDenyPredicate(), config.getEventSink(), config.getConverter()));
        endpoint.registerProtocolHandler(NetworkMode.lanvirel.name(), new RelayAcceptor(peerId,
                config.getDenyPredicate(), config.getEventSink(), new ProtocolRouter(routerConfig)));
        endpoint.start();
    }

    @NonNull
    public HandshakeVerifier getPeerId() {
        return peerId;
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    @NonNull
    public SelfSignedCertificate getSelfSignedCertificate() {
        return selfSignedCertificate;
    }

    @NonNull
    public QuicEndpoint getEndpoint() {
        return endpoint;
    }

    /**
     * The handler of each protocol, for the streams of every lanvirel connection.
     */
    @NonNull
    public HandlerTable getRouterConfig() {
        return routerConfig;
    }

    @NonNull
    public Consumer<EventType> getEventSink() {
        return config.getEventSink();
    }

    @NonNull
    public Config getConfig() {
        return config;
    }

    /**
     * The node's established connections, those it dialled and those it accepted.
     */
    @NonNull
    public ConnectionStore getConnectionStore() {
        return () -> {
            Set connections = new HashSet(endpoint.getEstablishedConnections());
            connections.addAll(endpoint.getServerConnections());
            return connections;
        };
    }

    public void stop() {
        endpoint.shutdown();
    }

    public interface ConnectionStore {
        @NonNull
        Set getAll();
    }

    /**
     * What the node's caller hands in: the peers it knows, the answer to pns requests, the peers
     * it refuses, and where events go.
     */
    public static final class Config {

        private final PeerStore peerStore;
        private final Converter converter;
        private final Function<HandshakeVerifier, Boolean> denyPredicate;
        private final Consumer<EventType> eventSink;

        public Config(@NonNull PeerStore peerStore, @NonNull Converter converter,
                      @NonNull Function<HandshakeVerifier, Boolean> denyPredicate,
                      @NonNull Consumer<EventType> eventSink) {
            this.peerStore = peerStore;
            this.converter = converter;
            this.denyPredicate = denyPredicate;
            this.eventSink = eventSink;
        }

        @NonNull
        public PeerStore getPeerStore() {
            return peerStore;
        }

        @NonNull
        public Converter getConverter() {
            return converter;
        }

        @NonNull
        public Function<HandshakeVerifier, Boolean> getDenyPredicate() {
            return denyPredicate;
        }

        @NonNull
        public Consumer<EventType> getEventSink() {
            return eventSink;
        }
    }
}
