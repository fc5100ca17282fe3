/*
 * Runs a UDP endpoint that reads datagrams on one daemon receive thread and hands each to a
 * connection looked up by its connection id in connectionsById. A long-header packet at the
 * Initial level whose id is not an Integer creates a new ConnectionContext, which is then
 * registered under its own source id; the endpoint drops any other packet that finds no
 * connection. Protocol handlers are registered by alpn name and later supply transport parameters
 * and per-connection cipher handling. start() must be called before anything is received.
 * shutdown() calls closeNoError on each connection, then 200 ms later force-closes them and the
 * socket. probeAddress separately sends random datagrams to an address until a packet arrives from
 * it or a deadline passes.
 */
package quic;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.net.ssl.X509TrustManager;

import io.lanvirel.core.EventType;
import io.lanvirel.core.HandshakeVerifier;
import io.lanvirel.core.ProtocolUtils;

public final class QuicEndpoint {

    /**
     * Several ids can map to one connection through registerConnectionId, so values() may yield
     * the same connection more than once. It is a concurrent map because the receive thread reads
     * it while public methods may change it from other threads.
     */
    private final Map<Integer, QuicConnection> connectionsById = new ConcurrentHashMap<>();
    /**
     * Maps an alpn string to a CryptoProvider, and lookups cast the raw value back.
     */
    private final Map protocolHandlers = new HashMap();
    /**
     * Holds the addresses currently being probed. It is a concurrent set because handlePacket
     * removes entries on the receive thread while sendProbes checks them on the probing thread.
     */
    private final Set pendingProbes = ConcurrentHashMap.newKeySet();

    /**
     * Set before the socket closes, so receiveLoop can tell an IOException caused by shutdown from
     * a real failure.
     */
    private volatile boolean closed = false;
    private final DatagramSocket socket;
    private final Consumer eventConsumer;
    private final X509TrustManager trustManager;
    private final X509Certificate certificate;
    private final PrivateKey privateKey;
    private final Thread receiverThread;

    public QuicEndpoint(DatagramSocket socket, X509TrustManager trustManager,
                        X509Certificate certificate,
                        PrivateKey key,
                        Consumer eventConsumer) {
        this.socket = socket;
        this.eventConsumer = eventConsumer;
        this.trustManager = trustManager;
        this.certificate = certificate;
        this.privateKey = key;
        // The thread is created here but runs only after start(); as a daemon it does not keep the
        // JVM alive.
        this.receiverThread = new Thread(QuicEndpoint.this::receiveLoop, "receiver-loop");
        this.receiverThread.setDaemon(true);
    }

    /**
     * Order matters here. Connections close first, then closed is set before the interrupt and the
     * socket close, so receiveLoop treats the resulting IOException as expected. The map is
     * cleared in finally even if a close throws.
     */
    private void closeAll() {
        try {
            connectionsById.values().forEach(QuicConnection::closeImmediately);
            this.closed = true;
            receiverThread.interrupt();
            socket.close();
        } catch (Throwable exc) {
            ProtocolUtils.logError(exc);
        } finally {
            connectionsById.clear();
        }
    }

    private QuicConnection getConnection(Integer key) {
        return connectionsById.get(key);
    }

    /**
     * A packet that PacketParser returns as null is ignored without a log, and any throw during
     * parsing or processing is logged as a dropped packet. Registration under the new source id
     * happens last, so a failure in onPacketReceived or processPacketPayload leaves no entry in
     * connectionsById.
     */
    private void handleInitialPacket(InetSocketAddress socketAddress, Number destinationId,
                                     byte firstByte,
                                     int packetStart,
                                     ByteBuffer headerBuffer,
                                     long receivedAtMillis) {
        try {
            IncomingPacket initialPacket =
                    PacketParser.parsePacket(1, destinationId, firstByte, packetStart, headerBuffer);

            if (initialPacket != null) {
                ConnectionContext connectionContext =
                        new ConnectionContext(
                                QuicEndpoint.this,
                                initialPacket.getVersion(),
                                socketAddress,
                                initialPacket.getSourceConnectionId(),
                                destinationId);
                // The first packet goes to the new context here, because the shown code never
                // routes it through processPacket.
                connectionContext.onPacketReceived(initialPacket);
                connectionContext.processPacketPayload(initialPacket, receivedAtMillis);
                registerConnectionId(connectionContext, connectionContext.getSourceConnectionId());
            }
        } catch (Throwable exc) {
            ProtocolUtils.logWarning("Dropped invalid initial packet (no connection created) " + socketAddress);
        }
    }

    private void handlePacket(long time, DatagramPacket datagramPacket) {

        // Clear probes as soon as a packet is received on this address, no need to probe
        // anymore as data is already coming
        this.pendingProbes.remove(datagramPacket.getSocketAddress());

        // Wraps only the received length, and the position is read before the flag byte is
        // consumed. packetStart is therefore 0 and marks the packet's first byte.
        ByteBuffer headerBuffer = ByteBuffer.wrap(datagramPacket.getData(), 0, datagramPacket.getLength());
        int position = headerBuffer.position();
        byte firstByte = headerBuffer.get();
        // A set high bit means a long header; for example 0xC3 & 128 gives 128.
        if ((firstByte & 128) == 128) {
            handleLongHeaderPacket(firstByte, position, headerBuffer, time, (InetSocketAddress) datagramPacket.getSocketAddress());
            return;
        }
        // For a short header the high bit must be clear and the next bit set. 0x43 & 192 gives 64
        // and passes, while 0x03 gives 0 and falls through to the discard warning.
        if ((firstByte & 192) == 64) {
            handleShortHeaderPacket(firstByte, position, headerBuffer, time);
            return;
        }
        ProtocolUtils.logWarning(" Invalid Quic packet (flags: " + firstByte + ") is discarded");
    }

    private void handleLongHeaderPacket(byte firstByte, int packetStart, ByteBuffer headerBuffer, long receivedAtMillis,
                                        InetSocketAddress socketAddress) {
        // A null level stops processing without a log.
        EncryptionLevel level = PacketParser.parseFirstByte(firstByte, 1, headerBuffer);

        if (level == null) {
            return;
        }

        Number connectionId = PacketParser.readConnectionId(level, headerBuffer);
        // Integer ids are only routed to existing connections, and an unknown Integer id is
        // dropped without a warning. Only an id of another Number type can start a new connection,
        // and only at the Initial level.
        if (connectionId instanceof Integer) {
            QuicConnection connectionById = getConnection((Integer) connectionId);
            if (connectionById != null) {
                connectionById.processPacket(level, connectionId, firstByte, packetStart, headerBuffer, receivedAtMillis);
                return;
            }
            return;
        }
        if (level == EncryptionLevel.Initial) {
            handleInitialPacket(socketAddress, connectionId, firstByte, packetStart, headerBuffer, receivedAtMillis);
        } else {
            ProtocolUtils.logWarning("initial new connection not supported  " + level.name());
        }
    }

    private void handleShortHeaderPacket(byte firstByte, int packetStart, ByteBuffer headerBuffer, long receivedAtMillis) {
        // Short-header packets are always read at the App level.
        EncryptionLevel encryptionLevel = EncryptionLevel.App;
        Number destinationId = PacketParser.readConnectionId(encryptionLevel, headerBuffer);
        if (destinationId == null) {
            return;
        }
        // Non-Integer ids and unknown Integer ids are ignored.
        if (destinationId instanceof Integer) {
            QuicConnection connectionById = getConnection((Integer) destinationId);
            if (connectionById != null) {
                connectionById.processPacket(encryptionLevel, destinationId, firstByte, packetStart, headerBuffer, receivedAtMillis);
            }
        }
    }

    /**
     * One 1500-byte buffer is reused for every datagram. This works because handlePacket runs to
     * completion before the next receive overwrites the buffer, and DatagramSocket cuts longer
     * datagrams to 1500 bytes. A throw while handling one packet is logged and the loop continues.
     * An IOException from receive ends the loop and is logged only if the endpoint was not closed.
     */
    private void receiveLoop() {
        try {
            byte[] buffer = new byte[1500];
            while (!this.closed) {
                DatagramPacket datagramPacket = new DatagramPacket(buffer, 1500);
                this.socket.receive(datagramPacket);
                try {
                    handlePacket(System.currentTimeMillis(), datagramPacket);
                } catch (Throwable th) {
                    ProtocolUtils.logError(th);
                }
            }
        } catch (IOException th) {
            if (!this.closed) {
                ProtocolUtils.logError(th);
            }
        } catch (Throwable th) {
            ProtocolUtils.logError(th);
        }
    }

    /**
     * An unregistered alpn throws NullPointerException, not ProtocolException.
     */
    CipherProvider createProtocolHandler(String alpn, ConnectionContext context)
            throws ProtocolException {
        return Objects.requireNonNull((CryptoProvider) this.protocolHandlers.get(alpn)).acceptConnection(context);
    }

    public X509TrustManager getTrustManager() {
        return this.trustManager;
    }

    public X509Certificate getCertificate() {
        return this.certificate;
    }

    public PrivateKey getPrivateKey() {
        return this.privateKey;
    }

    /**
     * Keeps only client connections that report isEstablished. A connection object reached through
     * several ids appears once in the set.
     */
    public Set getEstablishedConnections() {
        Set<QuicClientConnection> results = new HashSet<>();
        for (QuicConnection quicConnection : this.connectionsById.values()) {
            if ((quicConnection instanceof QuicClientConnection)) {
                QuicClientConnection quicClientConnection = (QuicClientConnection) quicConnection;
                if (quicClientConnection.isEstablished()) {
                    results.add(quicClientConnection);
                }
            }
        }
        return results;
    }

    DatagramSocket getSocket() {
        return this.socket;
    }

    /**
     * Removes the id whatever connection it maps to, unlike removeConnectionId.
     */
    public void removeConnection(Integer num) {
        this.connectionsById.remove(num);
    }

    public TransportParameters createConfig(String alpn) {
        // An unregistered alpn throws NullPointerException here too, as in createProtocolHandler.
        return Objects.requireNonNull((CryptoProvider) this.protocolHandlers.get(alpn)).getTransportParameters();
    }

    /**
     * Sends random 64-byte datagrams until the deadline passes or the address leaves
     * pendingProbes. That happens when a packet arrives from it or shutdown clears the set.
     */
    public void sendProbes(InetSocketAddress socketAddress, long deadline) {
        // Probing ends when the deadline has passed or the address has left pendingProbes.
        if (System.currentTimeMillis() > deadline || !this.pendingProbes.contains(socketAddress)) {
            return;
        }

        try {

            byte[] probe = new byte[64];
            new Random().nextBytes(probe);

            DatagramPacket datagramPacket =
                    new DatagramPacket(probe, 64, socketAddress.getAddress(), socketAddress.getPort());
            this.socket.send(datagramPacket);
            // Waits 10 to 199 ms, since nextInt(190) gives 0 to 189 and 10 is added. Each round
            // then calls this method again. Any exception, including InterruptedException from the
            // sleep or a failed send, ends probing silently.
            Thread.sleep(new Random().nextInt(190) + 10);
            if (!Thread.currentThread().isInterrupted())
                sendProbes(socketAddress, deadline);

        } catch (Throwable th) {
            // ignore, the probe will be concluded
        }
    }

    public void probeAddress(InetAddress inetAddress, int port, long deadline) {
        InetSocketAddress socketAddress = new InetSocketAddress(inetAddress, port);
        // add returns false when the address is already being probed, so a second caller returns
        // at once without sending. The caller that added the address removes it in finally,
        // however probing ends.
        boolean success = this.pendingProbes.add(socketAddress);
        if (success) {
            try {
                sendProbes(socketAddress, deadline);
            } finally {
                pendingProbes.remove(socketAddress);
            }
        }
    }

    /**
     * existingId must be an id that is already registered. cid then maps to the same connection.
     */
    public void addConnectionId(Integer existingId, Integer cid) {
        QuicConnection connectionById = getConnection(existingId);
        if (connectionById != null) {
            // put replaces any connection already mapped to cid.
            registerConnectionId(connectionById, cid);
        } else {
            ProtocolUtils.logWarning("Cannot add additional cid to non-existing connection");
        }
    }

    public void registerProtocolHandler(String alpn, CryptoProvider cryptoProvider) {
        this.protocolHandlers.put(alpn, cryptoProvider);
    }

    public void registerConnectionId(QuicConnection connection, Integer cid) {
        this.connectionsById.put(cid, connection);
    }

    public void removeConnectionId(QuicClientConnection connection, Integer cid) {
        // The two-argument remove deletes cid only while it still maps to this connection, so an
        // id already reassigned to another connection stays.
        this.connectionsById.remove(cid, connection);
    }

    void removeServerConnection(ConnectionContext connectionContext) {
        // Drops every id the context holds, and a null entry throws NullPointerException before
        // the later ids are removed. The event consumer is notified afterwards, and any exception
        // it throws is logged rather than passed on.
        for (ConnectionIdEntry remove : connectionContext.getConnectionIds()) {
            Objects.requireNonNull(remove);
            this.connectionsById.remove(remove.getConnectionId());
        }
        try {
            this.eventConsumer.accept(EventType.INCOMING_CONNECT_EVENT);
        } catch (Throwable th) {
            ProtocolUtils.logError(th);
        }
    }

    Optional findSupportedProtocol(List list) {
        // Intersects the registered alpn names with the offered list. With several matches the
        // choice follows HashSet iteration order, not the order of the list, and an empty Optional
        // means no match.
        HashSet<String> supported = new HashSet<>(this.protocolHandlers.keySet());
        supported.retainAll(list);
        return supported.stream().findFirst();
    }

    /**
     * Same filter as getEstablishedConnections, applied to server-side ConnectionContext entries.
     */
    public Set getServerConnections() {
        Set<ConnectionContext> results = new HashSet<>();
        for (QuicConnection quicConnection : this.connectionsById.values()) {
            if ((quicConnection instanceof ConnectionContext)) {
                ConnectionContext connectionContext = (ConnectionContext) quicConnection;
                if (quicConnection.isEstablished()) {
                    results.add(connectionContext);
                }
            }
        }
        return results;
    }

    /**
     * Established server connections that are authenticated and whose getPeerId() equals the verifier
     * under Objects.equals.
     */
    public Set getConnectionsFor(HandshakeVerifier handshakeVerifier) {
        Set<ConnectionContext> results = new HashSet<>();
        // Builds on getServerConnections, so only established connections are considered.
        for (ConnectionContext connectionContext : (Set<ConnectionContext>) getServerConnections()) {
            if (connectionContext.isAuthenticated() &&
                    Objects.equals(connectionContext.getPeerId(), handshakeVerifier)) {
                results.add(connectionContext);
            }
        }
        return results;
    }

    public void shutdown() {
        try {
            // Clearing the probes first makes any running probe loop stop at its next check.
            pendingProbes.clear();
            connectionsById.values().forEach(QuicConnection::closeNoError);
            ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
            // The delayed closeAll still runs after shutdown(), because a
            // ScheduledThreadPoolExecutor by default keeps delayed tasks after shutdown.
            // awaitTermination then blocks the caller until closeAll finishes, about 200 ms later.
            // Connections therefore have 200 ms after closeNoError before closeImmediately and the
            // socket close.
            scheduledExecutorService.schedule(
                    () -> {
                        closeAll();
                    },
                    200,
                    TimeUnit.MILLISECONDS);
            scheduledExecutorService.shutdown();
            if (!scheduledExecutorService.awaitTermination(Integer.MAX_VALUE, TimeUnit.SECONDS)) {
                scheduledExecutorService.shutdownNow();
            }
        } catch (Throwable th) {
            ProtocolUtils.logError(th);
        }
    }

    /**
     * Call this once only; Thread.start throws IllegalThreadStateException on a second call.
     */
    public void start() {
        receiverThread.start();
    }
}
