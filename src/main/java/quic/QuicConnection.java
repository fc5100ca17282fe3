/*
 * A daemon sender thread repeats loss detection, packet building and sending, keep-alive pings and
 * idle checks, then waits on sendCondition. Incoming datagrams pass through parseNextPacket and
 * processPacket, which walk the coalesced packets one at a time, decrypt each with its level's
 * read keys, and dispatch frames by type byte. closeConnection (local close),
 * handleConnectionClose (peer close) and closeImmediately move the state to Closing, Draining and
 * Closed. Receive paths signal the sender so acknowledgements and replies go out without waiting
 * out the timer. Subclasses provide connection ids, frame handling and error callbacks.
 */
package quic;

import tls.ConnectionException;
import tls.CryptoException;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;
import java.util.function.Function;

import io.lanvirel.core.HandshakeVerifier;
import io.lanvirel.core.NetworkMode;
import io.lanvirel.core.ProtocolUtils;

/**
 * The core of a connection: it manages TLS, frame handling and stream state.
 */
public abstract class QuicConnection extends Recovery {
    public enum ConnectionState {
        Created,
        Handshaking,
        Connected,
        Closing,
        Draining,
        Closed,
        Failed;

        /**
         * Both close paths check this first, so a second close request, or a packet arriving while
         * closing, doesn't start another close.
         */
        boolean isClosingOrDraining() {
            return this == Closing || this == Draining;
        }

        boolean isClosing() {
            return this == Closing;
        }

        boolean isConnected() {
            return this == Connected;
        }
    }

    protected final AtomicReference<ConnectionStage> handshakeState = new AtomicReference<>(ConnectionStage.Initial);
    /**
     * parseFrames reads this value as an Integer for every ACK frame.
     */
    protected final AtomicReference ackDelayScale = new AtomicReference(Integer.valueOf(8));  // 2^3, for the default ack_delay_exponent
    /**
     * Indexed by EncryptionLevel ordinal. Each slot starts at 0 and is handed to the packet parser
     * as the largest packet number received at that level.
     */
    private final long[] largestReceived = new long[3];
    /**
     * This 10000 ms value holds only until armIdleTimeout replaces it.
     */
    private final AtomicLong idleTimeoutMillis = new AtomicLong(10000L);
    private final AtomicLong lastActivityTime = new AtomicLong(-1L);
    private final AtomicBoolean pingEnabled = new AtomicBoolean(false);
    private final AtomicLong lastPingTime = new AtomicLong(-1L);
    /**
     * Stays false until negotiateIdleTimeout arms it, and is cleared when the timeout fires so the
     * idle close runs once.
     */
    private final AtomicBoolean idleTimerActive = new AtomicBoolean(false);
    /**
     * Counts the sender's timed waits that ended without a signal; it sets the length of the next
     * wait.
     */
    private final AtomicInteger retryCount = new AtomicInteger(0);
    /**
     * Guards only the wait on sendCondition and the signal to it.
     */
    private final ReentrantLock lock = new ReentrantLock();
    private final Condition sendCondition = lock.newCondition();
    private final ConcurrentHashMap attributes = new ConcurrentHashMap();
    private volatile boolean stopped = false;
    private volatile ConnectionState state = ConnectionState.Created;
    /**
     * Called once by closeImmediately and then cleared.
     */
    private Consumer closeListener = null;
    private final ArrivalBarrier closeResender = new ArrivalBarrier();
    /**
     * The receive credit given to the peer; it grows by the byte count passed to each
     * addBytesReceived call.
     */
    private long maxData;

    /**
     * The last maxData value queued in a MAX_DATA frame.
     */
    private long advertisedMaxData;

    /**
     * The growth of maxData past advertisedMaxData that triggers a MAX_DATA update: 10% of the
     * initial value.
     */
    private final long updateThreshold;

    protected final DatagramSocket socket;
    private final InetSocketAddress remoteAddress;
    private final Thread senderThread;

    protected QuicConnection(int version, boolean isClient, int initialMaxData, int initialRtt, DatagramSocket socket, InetSocketAddress remoteAddress) {
        super(version, isClient, initialRtt);
        this.maxData = initialMaxData;
        this.advertisedMaxData = initialMaxData;
        // Integer division: 1,000,000 gives 100,000. Any initialMaxData below 10 gives 0, so any
        // growth sends an update.
        this.updateThreshold = initialMaxData / 10L;
        this.socket = socket;
        this.remoteAddress = remoteAddress;
        // The thread is only created here; startSender starts it. As a daemon thread it doesn't
        // keep the JVM running.
        this.senderThread = new Thread(this::runSenderLoop, "sender-loop");
        this.senderThread.setDaemon(true);
    }

    /**
     * Transport errors are checked first, and a TLS alert replaces the numeric code in the text. A
     * frame that is neither a transport nor an application error yields an empty string.
     */
    private static String describeError(FrameReader.ConnectionCloseFrame frame) {
        if (frame.isTransportError()) {
            if (frame.hasTlsAlert()) {
                String tlsMsg = "TLS error " + frame.getTlsAlert();
                String reason = frame.hasReasonPhrase() ? ": " + frame.getReasonPhrase() : "";
                return tlsMsg + reason;
            } else {
                String errorMsg = "transport error " + frame.getErrorCode();
                String reason = frame.hasReasonPhrase() ? ": " + frame.getReasonPhrase() : "";
                return errorMsg + reason;
            }
        }

        if (frame.isApplicationError()) {
            String errorMsg = "application protocol error " + frame.getErrorCode();
            String reason = frame.hasReasonPhrase() ? ": " + frame.getReasonPhrase() : "";
            return errorMsg + reason;
        }
        return "";
    }

    private void enterDraining() {
        setState(QuicConnection.ConnectionState.Draining);
        // Draining lasts one PTO, after which closeImmediately moves the connection to Closed.
        scheduleDrainTimeout(getPtoMillis());
    }

    private void scheduleSendClose(EncryptionLevel closeLevel) {
        // scheduleSendClose hands its close-frame task to closeResender rather than queueing the
        // frame directly.
        closeResender.runWhenAllArrived(() -> {
            sendCloseFrame(closeLevel);
        });
    }

    private void sendPingIfIdle() {
        if (pingEnabled.get()) {
            // With pings enabled, a PING is queued at App level at most once every 5000 ms of
            // wall-clock time, checked on each sender round.
            if (System.currentTimeMillis() > lastPingTime.get() + 5000) {
                queueFrame(EncryptionLevel.App, QuicFrame.ping);
                lastPingTime.set(System.currentTimeMillis());
            }
        }
    }

    /**
     * The stream argument is ignored, so every stream opened through openStream gets the same
     * handler.
     */
    private static StreamHandler selectRequest(StreamHandler request, Stream unused) {
        return request;
    }

    private void sendCloseFrame(EncryptionLevel closeLevel) {
        queueFrame(closeLevel, QuicFrame.connectionCloseNoError());
    }

    private void updateIdleTimer() {
        if (idleTimerActive.get()) {
            lastActivityTime.set(System.currentTimeMillis());
        }
    }

    private void updateIdleTimerOnSend(OutgoingPacket outgoingPacket, long sentTime) {
        if (idleTimerActive.get()) {
            // Only ack-eliciting packets refresh the activity time. The time used is the send
            // time, not the time of this check.
            if (OutgoingPacket.isAckEliciting(outgoingPacket)) {
                lastActivityTime.set(sentTime);
            }
        }
    }

    protected final void closeConnection(EncryptionLevel encryptionLevel, ProtocolException protocolException) {
        // The early return keeps repeated close requests from queueing more close frames.
        if (state.isClosingOrDraining()) {
            ProtocolUtils.logWarning("Immediate close ignored because already closing");
            return;
        }

        // Pings are stopped and shutdown runs before the close frame is queued. signalSender then
        // wakes the loop so the frame goes out without waiting for the timer.
        disablePing();
        shutdown();

        queueFrame(encryptionLevel,
                QuicFrame.connectionCloseFrame(protocolException)
        );
        signalSender();

        setState(QuicConnection.ConnectionState.Closing);

        // At Initial level the connection closes at once. At other levels it stays Closing for one
        // PTO before closeImmediately runs.
        if (encryptionLevel == EncryptionLevel.Initial) {
            closeImmediately();
        } else {
            scheduleDrainTimeout(getPtoMillis());
        }
    }

    private void handleConnectionClose(FrameReader.ConnectionCloseFrame connectionCloseFrame, EncryptionLevel encryptionLevel) {
        if (!state.isClosingOrDraining()) {
            if (connectionCloseFrame.hasError()) {
                ProtocolUtils.logWarning("Connection closed with " + describeError(connectionCloseFrame));
            }

            shutdown();

            // The peer's close is answered with a no-error close at the level it arrived on, and
            // the connection then drains. A close received while already closing or draining is
            // ignored.
            queueFrame(encryptionLevel, QuicFrame.connectionCloseNoError());
            enterDraining();
        }
    }

    private static ProtocolException toTransportError(Throwable throwable) {
        // The CryptoException test comes first. Otherwise a ProtocolException cause is passed
        // through unchanged, and anything else maps to INTERNAL_ERROR.
        if (throwable instanceof CryptoException) {
            return new ProtocolException(ProtocolException.ErrorCode.CRYPTO_ERROR);
        } else if (throwable.getCause() instanceof ProtocolException) {
            return (ProtocolException) throwable.getCause();
        } else {
            return new ProtocolException(ProtocolException.ErrorCode.INTERNAL_ERROR);
        }
    }

    private void runSenderLoop() {
        try {
            while (!stopped) {
                // Each round runs loss detection, sends everything ready, pings if due and checks
                // the idle timer, then waits.
                detectLostPackets();

                flushPackets();
                sendPingIfIdle();
                checkIdleTimeout();

                lock.lock();
                try {
                    // The wait grows by 26 ms for each timeout that passes without a signal,
                    // capped at 5000 ms. Example: after 3 timeouts the wait is 104 ms. A sent or
                    // received packet or enablePing resets the count.
                    int waitMillis = Math.min((retryCount.get() + 1) * 26, 5000);
                    boolean signaled = sendCondition.await(waitMillis, TimeUnit.MILLISECONDS);
                    // A signal skips the increment, so the count stays where it was; only sends,
                    // received packets and enablePing reset it to 0.
                    if (signaled) continue;
                    retryCount.incrementAndGet();
                } finally {
                    lock.unlock();
                }
            }
        } catch (Throwable throwable) {
            // stopSender sets stopped before interrupting, so the InterruptedException from await
            // ends the loop without being reported. Any other failure while running goes to
            // handleSenderError and also ends the loop.
            if (!stopped) {
                handleSenderError(throwable);
            }
        }
    }

    private void scheduleDrainTimeout(int millis) {
        // Each call creates its own scheduler. shutdown right after schedule still lets the
        // already-delayed task run, because that is the default policy of the JDK scheduled
        // executor. The executor thread then ends.
        ScheduledExecutorService executorService = Executors.newSingleThreadScheduledExecutor();

        executorService.schedule(this::closeImmediately, millis, TimeUnit.MILLISECONDS);
        executorService.shutdown();
    }

    private void sendPackets(List list) throws IOException {
        long sendTime;
        DatagramPacket datagramPacket;
        Iterator iterator = list.iterator();

        while (iterator.hasNext()) {
            OutgoingPacket packet = (OutgoingPacket) iterator.next();
            PacketKeys keys = getWriteKeys(packet.getLevel());
            // Packets whose level has no write keys are skipped and are neither sent nor tracked.
            if (keys != null) {
                byte[] encode = packet.encode(keys);
                datagramPacket = new DatagramPacket(encode, encode.length, this.remoteAddress.getAddress(), this.remoteAddress.getPort());
                sendTime = System.currentTimeMillis();
                this.socket.send(datagramPacket);
                // Each datagram sent resets the wait backoff and is recorded with its encoded
                // length for loss detection and recovery.
                this.retryCount.set(0);
                this.trackSentPacket(packet, sendTime, encode.length);
                this.updateIdleTimerOnSend(packet, sendTime);
            }
        }

    }

    private void flushPackets() throws IOException {
        List packets;
        // Collection repeats until it returns nothing, so one round sends all data the window and
        // builders allow.
        do {
            packets = this.collectOutgoingPackets();
            if (!packets.isEmpty()) {
                this.sendPackets(packets);
            }
        } while (!packets.isEmpty());

    }

    private void armIdleTimeout(long minMillis) {
        // getAndSet makes only the first call take effect. The timeout is the larger of the given
        // minimum and three PTOs; for example, a minimum of 1000 with a PTO of 500 gives 1500.
        if (!idleTimerActive.getAndSet(true)) {
            lastActivityTime.set(System.currentTimeMillis());
            idleTimeoutMillis.set(Math.max(minMillis, getPtoMillis() * 3L));
        }
    }

    private List collectOutgoingPackets() {
        Number sourceId = getSourceConnectionId();
        Number destinationId = getDestinationConnectionId();
        int destinationIdLength = VarInt.idLength(destinationId);
        List outgoingPackets = new ArrayList();

        // 19 bytes plus the length of the destination connection id is the smallest packet
        // worth building.
        int minFrameLength = 19 + destinationIdLength;
        // The congestion window is capped at 1232 bytes, the datagram size used here.
        // remainingBytes tracks the window, and 1232 - totalUsed tracks the space left in the
        // datagram.
        int remainingBytes = Integer.min((int) availableWindow(), 1232);
        int totalUsed = 0;

        // At most one packet is built per level that isn't discarded, and the packets share one
        // datagram.
        for (EncryptionLevel space : EncryptionLevel.allLevels()) {
            if (!isDiscarded(space)) {
                PacketBuilder builder = packetBuilder(space);
                OutgoingPacket packet = builder.build(remainingBytes, 1232 - totalUsed, sourceId, destinationId);

                if (packet != null) {
                    outgoingPackets.add(packet);
                    int usedBytes = packet.getEncodedSize();
                    totalUsed += usedBytes;
                    remainingBytes -= usedBytes;
                }

                // Building stops only when both the window and the datagram space are below the
                // minimum. For example, with an 8-byte destination id the minimum is 27; after a
                // 1210-byte packet both budgets are 22, so the loop ends.
                if (remainingBytes < minFrameLength && 1232 - totalUsed < minFrameLength) {
                    break;
                }
            }
        }

        return outgoingPackets;
    }

    private void updateKeys(EncryptionLevel level, IncomingPacket packet) {
        // A packet under the peer's next key phase moves the read keys and then the write keys of that
        // level to the next generation (a key update); other packets leave both unchanged.
        if (packet.isKeyUpdate()) {
            updateReadKeys(level, packet.getKeyGeneration());
            PacketKeys writeKeys = getWriteKeys(level);
            PacketKeys nextGeneration = PacketKeys.nextGeneration(getVersion(), writeKeys);
            setWriteKeys(level, nextGeneration);
        }
    }

    private void checkIdleTimeout() {
        if (idleTimerActive.get()) {
            long currentTime = System.currentTimeMillis();
            // When the time since the last activity exceeds the timeout, the connection shuts down
            // and closes without queueing any close frame.
            if (currentTime - lastActivityTime.get() > idleTimeoutMillis.get()) {
                idleTimerActive.set(false);
                ProtocolUtils.logInfo("Idle timeout: silently closing connection due to inactivity");
                shutdown();
                closeImmediately();
            }
        }
    }

    private void updateLargestReceived(EncryptionLevel encryptionLevel, IncomingPacket incomingPacket) {
        // Reordered or duplicate packets with lower or equal numbers leave the stored value
        // unchanged.
        if (incomingPacket.getPacketNumber() > this.largestReceived[encryptionLevel.ordinal()]) {
            this.largestReceived[encryptionLevel.ordinal()] = incomingPacket.getPacketNumber();
        }

    }

    public Stream openStream(StreamHandler handler, boolean bidirectional) throws InterruptedException, TimeoutException {
        // openLocalStream receives a function that ignores the new stream and always returns the
        // given handler.
        return (Stream) openLocalStream(this, bidirectional, (Function<Stream, StreamHandler>) (stream) -> {
            return selectRequest(handler, stream);
        });
    }

    final void negotiateIdleTimeout(long localTimeout, long remoteTimeout) {
        // The smaller value wins unless it is zero, in which case the other value is used. For
        // example, 30000 and 10000 give 10000, and 30000 and 0 give 30000. When both are zero,
        // Long.MAX_VALUE is used, so the check in checkIdleTimeout can never pass.
        long pinTimeout = Long.min(localTimeout, remoteTimeout);
        if (pinTimeout == 0L) {
            pinTimeout = Long.max(localTimeout, remoteTimeout);
        }

        if (pinTimeout != 0L) {
            armIdleTimeout(pinTimeout);
        } else {
            armIdleTimeout(Long.MAX_VALUE);
        }

    }

    public final void disablePing() {
        this.pingEnabled.set(false);
    }

    public final void enablePing() {
        // Only the switch from off to on resets the ping clock and the wait backoff; repeated
        // calls change nothing.
        if (this.pingEnabled.compareAndSet(false, true)) {
            this.lastPingTime.set(System.currentTimeMillis());
            this.retryCount.set(0);
        }

    }

    final void signalSender() {
        // tryLock never blocks the caller. If the lock is held elsewhere, the signal is dropped
        // and the sender's timed wait limits the delay. While the sender is waiting, await has
        // released the lock, so the signal gets through.
        if (this.lock.tryLock()) {
            try {
                this.sendCondition.signal();
            } finally {
                this.lock.unlock();
            }
        }

    }

    public boolean hasAttribute(String key) {
        return this.attributes.containsKey(key);
    }

    public boolean isEstablished() {
        return state.isConnected();
    }

    final void parseNextPacket(ByteBuffer buffer, long receivedAtMillis) {
        // Fewer than 2 bytes ends parsing. An unreadable first byte or connection id drops the
        // rest of the datagram.
        if (buffer.remaining() >= 2) {
            // The start position is passed on so the decoder can refer back to the packet's first
            // byte after the header has been read.
            int posAtPacketStart = buffer.position();

            byte packetFirstByte = buffer.get();
            EncryptionLevel packetEncryptionLevel = PacketParser.parseFirstByte(packetFirstByte,
                    quicVersion, buffer);

            if (packetEncryptionLevel == null) {
                return;
            }

            Number destinationId = PacketParser.readConnectionId(packetEncryptionLevel, buffer);
            if (destinationId == null) {
                return;
            }

            // processPacket calls back into this method for the rest of the buffer, so each packet
            // coalesced into a datagram adds one level of recursion.
            processPacket(
                    packetEncryptionLevel,
                    destinationId,
                    packetFirstByte,
                    posAtPacketStart,
                    buffer,
                    receivedAtMillis
            );
        }
    }

    protected IncomingPacket decodePacket(
            EncryptionLevel encryptionLevel,
            Number number,
            byte packetFirstByte,
            int packetStart,
            ByteBuffer buffer
    ) throws ConnectionException, IOException {
        // Unsupported packets and packets for discarded levels are skipped unopened, so the
        // packets coalesced after them are still read. A level with no read keys throws instead.
        if (PacketParser.isUnsupportedPacket(packetFirstByte)) {
            PacketParser.skipLong(encryptionLevel, buffer);
            return null;
        } else if (isDiscarded(encryptionLevel)) {
            PacketParser.skipLong(encryptionLevel, buffer);
            return null;
        } else {
            PacketKeys readKeys = getReadKeys(encryptionLevel);
            if (readKeys == null) {
                throw new ConnectionException(encryptionLevel.name());
            } else {
                // The largest number received so far at this level is passed to the parser.
                long largestPacketNumber = largestReceived[encryptionLevel.ordinal()];
                IncomingPacket parsedPacket = null;

                switch (encryptionLevel) {
                    case Initial -> parsedPacket = PacketParser.parseInitial(
                            buffer, number, packetFirstByte, packetStart, getVersion(), readKeys, largestPacketNumber
                    );
                    case Handshake -> parsedPacket = PacketParser.parseHandshake(
                            buffer, number, packetFirstByte, packetStart, getVersion(), readKeys, largestPacketNumber
                    );
                    case App -> parsedPacket = PacketParser.parseApp(
                            buffer, number, packetFirstByte, packetStart, getVersion(), readKeys, largestPacketNumber
                    );
                }

                // A packet that fails to parse returns null without touching the keys or
                // largestReceived. Only a parsed packet updates both, and it does so before its
                // frames are handled.
                if (parsedPacket == null) {
                    return null;
                } else {
                    updateKeysAndLargestReceived(parsedPacket);
                    return parsedPacket;
                }
            }
        }
    }

    final void processPacket(
            EncryptionLevel encryptionLevel,
            Number number,
            byte packetFirstByte,
            int packetStart,
            ByteBuffer buffer,
            long receivedAtMillis
    ) {
        // An exception while decoding or handling one packet is logged, and parsing still
        // continues with the packets after it in the datagram.
        try {
            IncomingPacket packet = decodePacket(
                    encryptionLevel, number, packetFirstByte, packetStart, buffer
            );

            if (packet != null) {
                processPacketPayload(packet, receivedAtMillis);
            }

            parseNextPacket(buffer, receivedAtMillis);

        } catch (Throwable throwable) {
            ProtocolUtils.logError(throwable);

            parseNextPacket(buffer, receivedAtMillis);
        }
    }

    final void handleCryptoFrame(FrameReader.CryptoFrame f, EncryptionLevel encryptionLevel) {
        try {
            // Any failure from the crypto stream closes the connection at this frame's level, with
            // the error mapped by toTransportError.
            CryptoStream cryptoStream = getCryptoStream(encryptionLevel);
            cryptoStream.process(f);
        } catch (Throwable throwable) {
            closeConnection(encryptionLevel, toTransportError(throwable));
        }
    }

    abstract void onHandshakeDone(FrameReader.PingFrame frame);

    final void onMaxStreamData(FrameReader.RetireConnectionIdFrame m) {
        try {
            // A ProtocolException raised here closes the connection at App level.
            applyMaxStreamData(m);
        } catch (ProtocolException e) {
            closeConnection(EncryptionLevel.App, e);
        }

    }

    abstract void onNewConnectionId(FrameReader.NewConnectionIdFrame frame);

    abstract void onNewToken(FrameReader.NewTokenFrame frame);

    final void onPathChallenge(FrameReader.PathChallengeFrame p) {
        // The challenge data is echoed back in a PATH_RESPONSE queued at App level.
        this.queueFrame(EncryptionLevel.App, QuicFrame.pathResponseFrame(p.getData()));
    }

    abstract void onRetireConnectionId(FrameReader.StreamIdFrame frame, Number destinationId);

    final void onStreamFrame(FrameReader.StreamDataFrame sf) {
        try {
            // A ProtocolException from applying the stream data closes the connection at App
            // level.
            applyStreamFrame(this, sf);
        } catch (ProtocolException e) {
            closeConnection(EncryptionLevel.App, e);
        }

    }

    abstract boolean handleFrames(IncomingPacket packet, long receivedAtMillis) throws IOException;

    protected boolean parseFrames(IncomingPacket packet, long receivedAtMillis) throws IOException {
        ByteBuffer buffer = ByteBuffer.wrap(packet.getPayload());
        boolean ackEliciting = false;

        FrameReader.StreamIdFrame retireConn;

        // The type is read as a single signed byte, so only the types 0 to 30 are dispatched.
        // Padding, ACK and CONNECTION_CLOSE don't mark the packet ack-eliciting; every other known
        // type does. An unknown type throws IOException after earlier frames in the packet have
        // already been applied.
        while (buffer.remaining() > 0) {
            byte first = buffer.get();
            switch (first) {
                case 0:
                    FrameReader.parsePadding(buffer);
                    break;
                case 1:
                    ackEliciting = true;
                    break;
                case 2:
                case 3:
                    FrameReader.AckFrame ackFrame =
                            FrameReader.parseAck(first, buffer, (Integer) ackDelayScale.get());

                    onAckFrame(ackFrame, packet.getSpace(), receivedAtMillis);
                    break;
                case 4:
                    onResetStream(FrameReader.parseResetStream(buffer));
                    ackEliciting = true;
                    break;
                case 5:
                    onStopSending(FrameReader.parseMaxStreamData(buffer));
                    ackEliciting = true;
                    break;
                case 6:
                    handleCryptoFrame(FrameReader.parseCrypto(buffer), packet.getSpace());
                    ackEliciting = true;
                    break;
                case 7:
                    onNewToken(FrameReader.parseNewToken(buffer));
                    ackEliciting = true;
                    break;
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                    onStreamFrame(FrameReader.parseStreamData(first, buffer));
                    ackEliciting = true;
                    break;
                case 16:
                    onMaxData(FrameReader.parseMaxData(buffer));
                    ackEliciting = true;
                    break;
                case 17:
                    onMaxStreamData(FrameReader.parseRetireConnectionId(buffer));
                    ackEliciting = true;
                    break;
                case 18:
                case 19:
                    onMaxStreams(FrameReader.parseMaxStreams(first, buffer));
                    ackEliciting = true;
                    break;
                case 20:
                    // The blocked and path-response frames are parsed only to move the buffer past
                    // them.
                    ProtocolUtils.logInfo("parseDataBlockedFrame");
                    FrameReader.parseDataBlocked(buffer);
                    ackEliciting = true;
                    break;
                case 21:
                    ProtocolUtils.logInfo("parseStreamDataBlockedFrame");
                    FrameReader.parseStopSending(buffer);
                    ackEliciting = true;
                    break;
                case 22:
                case 23:
                    ProtocolUtils.logInfo("parseStreamDataBlockedFrame");
                    FrameReader.parseStreamsBlocked(first, buffer);
                    ackEliciting = true;
                    break;
                case 24:
                    onNewConnectionId(FrameReader.parseNewConnectionId(buffer));
                    ackEliciting = true;
                    break;
                case 25:
                    retireConn = FrameReader.parseStreamDataBlocked(buffer);
                    onRetireConnectionId(retireConn, packet.getDestinationId());
                    ackEliciting = true;
                    break;
                case 26:
                    onPathChallenge(FrameReader.parsePathChallenge(buffer));
                    ackEliciting = true;
                    break;
                case 27:
                    ProtocolUtils.logInfo("parsePathResponseFrame");
                    FrameReader.parsePathResponse(buffer);
                    ackEliciting = true;
                    break;
                case 28:
                case 29:
                    FrameReader.ConnectionCloseFrame connectionCloseFrame = FrameReader.parseConnectionClose(first, buffer);
                    handleConnectionClose(connectionCloseFrame, packet.getSpace());
                    break;
                case 30:
                    // HandshakeDone
                    onHandshakeDone(FrameReader.parsePing());
                    ackEliciting = true;
                    break;
                default:
                    throw new IOException("Receipt a frame of unknown type " + first);
            }
        }

        return ackEliciting;
    }

    final void processPacketPayload(IncomingPacket incomingPacket, long receivedAtMillis) throws IOException {
        try {
            // While Closing, each arriving packet schedules another close frame at its level.
            // While Draining, packets are neither handled nor answered.
            if (!state.isClosingOrDraining()) {
                EncryptionLevel space = incomingPacket.getSpace();
                boolean isAckEliciting = handleFrames(incomingPacket, receivedAtMillis);

                AckTracker ackTracker = getAckTracker(space);
                // The packet goes into its level's ack tracker only after its frames are handled,
                // using the ack-eliciting result from handleFrames.
                ackTracker.recordReceived(space, isAckEliciting, incomingPacket.getPacketNumber(), receivedAtMillis);

                updateIdleTimer();
            } else if (state.isClosing()) {
                scheduleSendClose(incomingPacket.getSpace());
            }
        } finally {
            // A received packet may make an ACK due within the ACK delay, so the sender waits the
            // shortest time again.
            retryCount.set(0);
            signalSender();
        }
    }

    public InetSocketAddress getRemoteAddress() {
        return this.remoteAddress;
    }

    public abstract HandshakeVerifier getPeerId();

    public void removeAttribute(String key) {
        this.attributes.remove(key);
    }

    public void setAttribute(String key, Object o) {
        this.attributes.put(key, o);
    }

    public void setCloseListener(Consumer closeListener) {
        this.closeListener = closeListener;
    }

    final void stopSender() {
        // stopped is set before the interrupt so the sender loop's catch treats the interrupt as a
        // normal stop.
        this.stopped = true;
        this.senderThread.interrupt();
    }

    final void startSender() {
        // Thread.start may be called only once for a thread; a second call throws
        // IllegalThreadStateException.
        this.senderThread.start();
    }

    abstract void handleSenderError(Throwable throwable);

    final ConnectionState getState() {
        return this.state;
    }

    abstract Number getDestinationConnectionId();

    final void setState(ConnectionState connectionState) {
        this.state = connectionState;
    }

    abstract Number getSourceConnectionId();

    void closeImmediately() {
        // Sending stops and the packet spaces are discarded before the state becomes Closed.
        this.stopSender();
        discardPacketSpaces();
        this.setState(QuicConnection.ConnectionState.Closed);
        // The listener is read into a local, called, then cleared, so a later call to this method
        // finds it null and doesn't call it again.
        Consumer listener = this.closeListener;
        if (listener != null) {
            listener.accept(this);
            this.closeListener = null;
        }

        this.attributes.clear();
    }

    public abstract NetworkMode getMode();

    final void addBytesReceived(int numBytes) {
        this.maxData += numBytes;

        // The test is strictly greater than. For example, with a threshold of 100,000, receiving
        // exactly 100,000 bytes sends nothing, while 100,001 queues MAX_DATA for the new total and
        // records it as advertised.
        if (this.maxData - this.advertisedMaxData > this.updateThreshold) {
            this.queueFrame(EncryptionLevel.App, QuicFrame.maxDataFrame(this.maxData));

            this.advertisedMaxData = this.maxData;
        }
    }

    public final void updateKeysAndLargestReceived(IncomingPacket incomingPacket) {
        EncryptionLevel level = incomingPacket.getSpace();
        // The key update is handled before largestReceived moves.
        updateKeys(level, incomingPacket);
        updateLargestReceived(level, incomingPacket);
    }

    public final void closeNoError() {
        // Closing at App level means the connection stays Closing for one PTO before it is Closed.
        this.closeConnection(EncryptionLevel.App, new ProtocolException(ProtocolException.ErrorCode.NO_ERROR));
    }

    public final void closeWithError(ProtocolException.ErrorCode errorCode) {
        this.closeConnection(EncryptionLevel.App, new ProtocolException(errorCode));
    }

    public final int getVersion() {
        return this.quicVersion;
    }
}
