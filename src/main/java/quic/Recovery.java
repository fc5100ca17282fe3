/*
 * Holds the per-encryption-level send state of a QUIC connection, together with its RTT estimate
 * and congestion window. Arrays indexed by EncryptionLevel ordinal give each level its own frame
 * queue, ack tracker, packet builder, loss detector and discard flag. Each level also gets a
 * crypto stream once initCryptoStreams has run. Ack-eliciting packets that go out enter through
 * trackSentPacket, which adds to bytes in flight and hands them to that level's loss detector.
 * Incoming ACK frames go through onAckFrame to the tracker and the detector. onPacketAcked grows
 * the window, onCongestionEvent halves it, and availableWindow reports how much may still be sent.
 */
package quic;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.IntUnaryOperator;
import java.util.function.LongUnaryOperator;

import tls.Secrets;
import util.HashUtil;
import util.ObjectFormatter;
import io.lanvirel.core.ProtocolUtils;

abstract class Recovery extends RecoveryBase {

    /**
     * Each per-level array has three slots; the constructor fills the slot of every level returned
     * by EncryptionLevel.allLevels.
     */
    private final PendingFrameQueue[] sendQueues = new PendingFrameQueue[3];
    private final PacketBuilder[] packetBuilders = new PacketBuilder[3];
    private final AckTracker[] ackTrackers = new AckTracker[3];
    private final AtomicBoolean[] levelsDiscarded = new AtomicBoolean[3];
    private final CryptoStream[] cryptoStreams = new CryptoStream[3];
    /**
     * Running total of stream bytes reported through addStreamBytesSent; nothing in this class
     * resets it.
     */
    private final AtomicLong streamBytesSent = new AtomicLong(0);
    /**
     * -1 means no RTT sample yet, and currentRttVariance then falls back to a quarter of
     * initialRtt.
     */
    private final AtomicInteger rttVariance = new AtomicInteger(-1);
    /**
     * -1 means no sample yet; updateRtt uses it to spot the first sample, and currentSmoothedRtt
     * falls back to initialRtt.
     */
    private final AtomicInteger smoothedRtt = new AtomicInteger(-1);
    /**
     * Starts at Integer.MAX_VALUE so the first sample always becomes the minimum.
     */
    private final AtomicInteger minRtt = new AtomicInteger(Integer.MAX_VALUE);
    private final AtomicInteger latestRtt = new AtomicInteger(0);
    private final AtomicLong bytesInFlight = new AtomicLong(0);
    /**
     * Initial congestion window in bytes; onCongestionEvent halves it but never takes it below
     * 2400.
     */
    private final AtomicLong congestionWindow = new AtomicLong(12000);
    private final MinimumWindowHalver windowFloor = new MinimumWindowHalver();
    private final LossDetector[] lossDetectors = new LossDetector[3];
    /**
     * Upper bound in milliseconds on the peer-reported ack delay in updateRtt; it is also added
     * into the probe timeout.
     */
    protected volatile int maxAckDelay = 25 + 1;
    private volatile long peerMaxData = 0;
    private volatile long peerMaxStreamDataBidiLocal = 0;
    private volatile long peerMaxStreamDataBidiRemote = 0;
    private volatile long peerMaxStreamDataUni = 0;
    /**
     * Long.MAX_VALUE keeps the window growing by the full packet size until the first congestion
     * event sets a real threshold.
     */
    private volatile long slowStartThreshold = Long.MAX_VALUE;
    /**
     * Wall-clock time of the last window reduction; a packet sent at or before it can neither grow
     * nor shrink the window again.
     */
    private volatile long lastCongestionTime = 0;
    private final int initialRtt;
    /**
     * Set while a probe waits: probes are not held back by the congestion window (RFC 9002,
     * section 7.5), so the next packet may take a datagram even when the window is full.
     */
    private volatile boolean probeDue = false;

    protected Recovery(int version, boolean isClient, int initialRtt) {
        super(version, isClient);

        this.initialRtt = initialRtt;

        for (EncryptionLevel encLevel : EncryptionLevel.allLevels()) {
            final int i = encLevel.ordinal();
            sendQueues[i] = new PendingFrameQueue();
        }

        for (EncryptionLevel encLevel : EncryptionLevel.allLevels()) {
            final int i = encLevel.ordinal();
            ackTrackers[i] = new AckTracker();
        }

        // Each level's flag must exist before discardSpace or isDiscarded is used on that level.
        levelsDiscarded[EncryptionLevel.Initial.ordinal()] = new AtomicBoolean(false);
        levelsDiscarded[EncryptionLevel.Handshake.ordinal()] = new AtomicBoolean(false);
        levelsDiscarded[EncryptionLevel.App.ordinal()] = new AtomicBoolean(false);

        // Init packet builders
        for (EncryptionLevel encLevel : EncryptionLevel.allLevels()) {
            final int i = encLevel.ordinal();
            // Each builder shares the send queue and ack tracker of its own level.
            packetBuilders[i] = new PacketBuilder(version, encLevel, sendQueues[i], ackTrackers[i]);
        }

        // Init loss detectors
        for (EncryptionLevel encLevel : EncryptionLevel.allLevels()) {
            final int i = encLevel.ordinal();
            // Each level gets its own detector, and each is handed this instance.
            lossDetectors[i] = new LossDetector(this);
        }
    }

    // Probe timeout: smoothed RTT + 4 * RTT variance + max ack delay.
    final int getPtoMillis() {
        // Before any sample, with initialRtt 500 and maxAckDelay 26: 500 + 4 * 125 + 26 = 1026 ms.
        return currentSmoothedRtt() + 4 * currentRttVariance() + maxAckDelay;
    }

    final int currentRttVariance() {
        int value = rttVariance.get();
        return value == -1 ? (initialRtt / 4) : value;
    }

    final int currentSmoothedRtt() {
        int value = smoothedRtt.get();
        return value == -1 ? initialRtt : value;
    }

    /**
     * Stores all four limits in one call; setPeerMaxData can later replace only the
     * connection-wide limit.
     */
    final void setPeerFlowLimits(long maxData, long maxStreamDataBidiLocal, long maxStreamDataBidiRemote,
                                 long maxStreamDataUni) {
        peerMaxStreamDataBidiLocal = maxStreamDataBidiLocal;
        peerMaxStreamDataBidiRemote = maxStreamDataBidiRemote;
        peerMaxStreamDataUni = maxStreamDataUni;
        peerMaxData = maxData;
    }

    /**
     * Each crypto stream is handed the send queue of its own level, so the queues must already
     * exist, as the constructor ensures.
     */
    protected void initCryptoStreams(final Secrets secrets) {
        for (EncryptionLevel encLevel : EncryptionLevel.allLevels()) {
            final int i = encLevel.ordinal();
            // Until this runs the streams are null, so discardPacketSpaces must not be called
            // before it.
            cryptoStreams[i] = new CryptoStream(quicVersion, encLevel, isClient, secrets, sendQueues[i]);
        }
    }

    final void queueFrame(EncryptionLevel level, QuicFrame frame) {
        PendingFrameQueue queue = getSendQueue(level);
        // Puts the frame at the front of the queue; appendFrame appends at the back instead.
        queue.pushFront(frame);
    }

    final boolean isDiscarded(EncryptionLevel level) {
        return levelsDiscarded[level.ordinal()].get();
    }

    void detectLostPackets() {
        for (EncryptionLevel encLevel : EncryptionLevel.allLevels()) {
            lossDetectors[encLevel.ordinal()].detectLost();
        }
    }

    final long getPeerMaxData() {
        return peerMaxData;
    }

    final void setPeerMaxData(long peerMaxData) {
        this.peerMaxData = peerMaxData;
    }

    final long getStreamBytesSent() {
        return streamBytesSent.get();
    }

    PacketBuilder packetBuilder(EncryptionLevel level) {
        return packetBuilders[level.ordinal()];
    }

    final void trackSentPacket(OutgoingPacket sentPacket, long time, int length) {
        // Only ack-eliciting packets are tracked.
        if (!OutgoingPacket.isAckEliciting(sentPacket)) {
            return;
        }
        // Any ack-eliciting packet, probe or not, uses up the probe allowance, so availableWindow
        // goes back to the congestion window.
        probeDue = false;
        // The entry records the send time and the length; its size is what onPacketAcked and
        // reduceBytesInFlight subtract from bytes in flight.
        ConnectionIdEntry2 packetEntry = new ConnectionIdEntry2(sentPacket, time, length);
        addBytesInFlight(packetEntry);
        lossDetectors[sentPacket.getLevel().ordinal()].onPacketSent(packetEntry);
    }

    final void onAckFrame(FrameReader.AckFrame ackFrame, EncryptionLevel level, long eventTime) {
        // The ack tracker drops what the peer acknowledged before the loss detector processes the
        // same frame.
        getAckTracker(level).removeAcked(ackFrame);

        lossDetectors[level.ordinal()].onAckReceived(ackFrame, eventTime);
    }

    final void onPacketAcked(ConnectionIdEntry2 packetEntry) {
        // Bytes in flight drop first, so the app-limited test below adds the packet's size back to
        // judge the window as it stood with the packet still in flight.
        bytesInFlight.updateAndGet(new ClampedSubtract(packetEntry.getSize()));

        // The window grows only when full with the packet in flight, and the packet was sent after
        // the last congestion event.
        boolean appLimited = congestionWindow.get() > bytesInFlight.get() + packetEntry.getSize();
        // Example: window 12000, 10000 still in flight after removal, packet 1200: 12000 > 11200,
        // so the sender was app-limited and the window stays as it is.
        if (!appLimited && packetEntry.getTimestamp() > lastCongestionTime) {
            congestionWindow.updateAndGet(new CongestionWindowGrowth(packetEntry, slowStartThreshold));
        }
    }

    final void addBytesInFlight(ConnectionIdEntry2 packetEntry) {
        bytesInFlight.addAndGet(packetEntry.getSize());
    }

    final void onCongestionEvent(ConnectionIdEntry2 packetEntry) {
        reduceBytesInFlight(packetEntry);

        // Only a packet sent after the previous reduction triggers another, so several losses from
        // one flight halve the window once. Packet timestamps must be on the same millisecond
        // clock as System.currentTimeMillis for this comparison to hold.
        if (packetEntry.getTimestamp() > lastCongestionTime) {
            lastCongestionTime = System.currentTimeMillis();
            // The halved window also becomes the slow-start threshold: 12000 becomes 6000, while
            // 3000 would become 1500 and is raised to 2400.
            slowStartThreshold = congestionWindow.updateAndGet(windowFloor);
        }
    }

    final long availableWindow() {
        // While a probe is pending, a fixed 1232 bytes is reported whatever the window or bytes in
        // flight are.
        if (probeDue) {
            return 1232;
        }
        // Clamped at zero because bytes in flight can exceed the window; for example, 12000 -
        // 13000 gives 0.
        return Math.max(congestionWindow.get() - bytesInFlight.get(), 0);
    }

    final PendingFrameQueue getSendQueue(EncryptionLevel level) {
        return sendQueues[level.ordinal()];
    }

    final void closeLossDetectors() {
        for (LossDetector detector : lossDetectors) {
            detector.close();
        }
    }

    final AckTracker getAckTracker(EncryptionLevel level) {
        return ackTrackers[level.ordinal()];
    }

    final void addStreamBytesSent(long len) {
        streamBytesSent.getAndAdd(len);
    }

    final void queueProbe(EncryptionLevel level) {
        // The ping is pushed to the front, so it is ahead of frames already waiting at this level,
        // and probeDue lets it out even when the window is full.
        queueFrame(level, QuicFrame.ping);
        probeDue = true;
    }

    final void appendFrame(EncryptionLevel level, QuicFrame frame) {
        PendingFrameQueue queue = getSendQueue(level);
        // Unlike queueFrame, this keeps arrival order.
        queue.enqueue(frame);
    }

    final void updateRtt(long now, long timestamp, int ackDelayMillis) {
        if (now < timestamp) {
            // Log and ignore negative samples.
            ProtocolUtils.logWarning("Receiving negative rtt estimate: sent=" + timestamp + ", received=" + now);
            return;
        }

        // Cap the ack delay at the max ack delay.
        ackDelayMillis = ackDelayMillis > maxAckDelay ? maxAckDelay : ackDelayMillis;

        // Example: sent at 900 and received at 1000 gives a raw sample of 100 ms.
        int latestRttMillis = (int) (now - timestamp);

        // The minimum is updated before the ack delay is subtracted, so it always reflects raw
        // samples.
        if (latestRttMillis < minRtt.get()) {
            minRtt.set(latestRttMillis);
        }

        // The ack delay is removed only if the result stays at or above minRtt. With minRtt 100
        // and a delay of 10, a raw 140 becomes 130, but a raw 105 stays 105.
        if (latestRttMillis >= minRtt.get() + ackDelayMillis) {
            latestRttMillis -= ackDelayMillis;
        }

        latestRtt.set(latestRttMillis);

        if (smoothedRtt.get() == -1) {
            // First sample
            smoothedRtt.set(latestRttMillis);
            // A first sample of 100 gives a smoothed RTT of 100 and a variance of 50.
            rttVariance.set(latestRttMillis / 2);
        } else {
            // The difference is taken against the old smoothed value, so the variance is updated
            // before smoothedRtt. With smoothed 100, variance 50 and sample 130, the difference of
            // 30 gives a variance of (150 + 30 + 2) / 4 = 45, then a smoothed value of (700 + 130
            // + 4) / 8 = 104.
            int rttDifference = Math.abs(smoothedRtt.get() - latestRttMillis);
            rttVariance.updateAndGet(new RttVariationUpdate(rttDifference));
            smoothedRtt.updateAndGet(new SmoothedRttUpdate(latestRttMillis));
        }
    }

    /**
     * Every level is flagged and its queue cleared before keys and streams are dropped; the crypto
     * streams are cleared last.
     */
    void discardPacketSpaces() {
        // Discard all packet number spaces.
        for (EncryptionLevel encLevel : EncryptionLevel.allLevels()) {
            discardSpace(encLevel);
        }

        discardKeysAndStreams();

        // Discard the crypto streams.
        for (EncryptionLevel encLevel : EncryptionLevel.allLevels()) {
            // Requires initCryptoStreams to have run.
            cryptoStreams[encLevel.ordinal()].clear();
        }
    }

    /**
     * Empties every send queue and closes all detectors, but leaves the discard flags and ack
     * trackers as they are.
     */
    final void shutdown() {
        for (PendingFrameQueue queue : sendQueues) {
            queue.clear();
        }

        closeLossDetectors();
    }

    /**
     * A unidirectional stream gets the peer's uni limit, a stream of this endpoint's own side the
     * peer's bidi_remote limit, and one of the peer's side its bidi_local limit; anything else
     * throws.
     */
    final long initialSendLimit(Stream stream) {
        if (stream.isUnidirectional()) {
            return peerMaxStreamDataUni;
        }
        if ((isClient && stream.isFromClient()) || (!isClient && stream.isFromServer())) {
            return peerMaxStreamDataBidiRemote;
        }
        if ((isClient && stream.isFromServer()) || (!isClient && stream.isFromClient())) {
            return peerMaxStreamDataBidiLocal;
        }
        // Reached only when a bidirectional stream reports neither side as its origin.
        throw new IllegalStateException();
    }

    final void discardSpace(EncryptionLevel level) {
        // The flag is set first, so isDiscarded already reports the level as gone while its queue,
        // detector and tracker are torn down.
        levelsDiscarded[level.ordinal()].set(true);
        sendQueues[level.ordinal()].clear();
        lossDetectors[level.ordinal()].close();
        getAckTracker(level).reset();
    }

    final void reduceBytesInFlight(ConnectionIdEntry2 packetEntry) {
        bytesInFlight.updateAndGet(new ClampedSubtract(packetEntry.getSize()));
    }

    final CryptoStream getCryptoStream(EncryptionLevel level) {
        return cryptoStreams[level.ordinal()];
    }

    final long getPeerMaxStreamDataBidiRemote() {
        return peerMaxStreamDataBidiRemote;
    }

    final int getLatestRtt() {
        return latestRtt.get();
    }

    /**
     * Halves with integer division and floors the result at 2400; onCongestionEvent applies it
     * atomically and keeps the result as the threshold.
     */
    private static class MinimumWindowHalver implements LongUnaryOperator {
        @Override
        public long applyAsLong(long operand) {
            long value = operand / 2;
            return value < 2 * 1200L ? 2 * 1200L : value;
        }
    }

    /**
     * Moves the variance a quarter of the way toward the new difference, with + 2 rounding to
     * nearest: old 50 and difference 30 give 45.
     */
    private final static class RttVariationUpdate extends base.ExtensionBase implements IntUnaryOperator {
        private final int difference;

        private RttVariationUpdate(int difference) {
            this.difference = difference;
        }

        /**
         * Equality and hashing in these operator classes compare the captured values from
         * values(), not identity.
         */
        private boolean sameValues(Object o) {
            if (o == null) {
                return false;
            }
            Class otherClass = o.getClass();
            if (RttVariationUpdate.class != otherClass) {
                return false;
            }
            return Arrays.equals(values(), ((RttVariationUpdate) o).values());
        }

        private Object[] values() {
            return new Object[]{difference};
        }

        @Override
        public int applyAsInt(int x) {
            return (3 * x + difference + 2) / 4;
        }

        @Override
        public final boolean equals(Object o) {
            return sameValues(o);
        }

        @Override
        public final int hashCode() {
            return HashUtil.hash(RttVariationUpdate.class, values());
        }

        @Override
        public final String toString() {
            return ObjectFormatter.format(values(), RttVariationUpdate.class, "difference");
        }
    }

    /**
     * Moves the smoothed RTT one eighth of the way toward the sample, with + 4 rounding to
     * nearest: old 100 and sample 130 give 104.
     */
    private final static class SmoothedRttUpdate extends base.ExtensionBase implements IntUnaryOperator {
        private final int sample;

        private SmoothedRttUpdate(int sample) {
            this.sample = sample;
        }

        private boolean sameValues(Object o) {
            if (o == null) {
                return false;
            }
            Class otherClass = o.getClass();
            if (SmoothedRttUpdate.class != otherClass) {
                return false;
            }
            return Arrays.equals(values(), ((SmoothedRttUpdate) o).values());
        }

        private Object[] values() {
            return new Object[]{sample};
        }

        @Override
        public int applyAsInt(int x) {
            return (7 * x + sample + 4) / 8;
        }

        @Override
        public final boolean equals(Object o) {
            return sameValues(o);
        }

        @Override
        public final int hashCode() {
            return HashUtil.hash(SmoothedRttUpdate.class, values());
        }

        @Override
        public final String toString() {
            return ObjectFormatter.format(values(), SmoothedRttUpdate.class, "sample");
        }
    }

    /**
     * Subtracts a packet size but never goes below zero: 500 in flight minus 1200 gives 0, not
     * -700.
     */
    private final static class ClampedSubtract extends base.ExtensionBase implements LongUnaryOperator {
        private final long subtrahend;

        private ClampedSubtract(long subtrahend) {
            this.subtrahend = subtrahend;
        }

        private boolean sameValues(Object o) {
            if (o == null) {
                return false;
            }
            Class otherClass = o.getClass();
            if (ClampedSubtract.class != otherClass) {
                return false;
            }
            return Arrays.equals(values(), ((ClampedSubtract) o).values());
        }

        private Object[] values() {
            return new Object[]{subtrahend};
        }

        @Override
        public long applyAsLong(long x) {
            return Math.max(x - subtrahend, 0);
        }

        @Override
        public final boolean equals(Object o) {
            return sameValues(o);
        }

        @Override
        public final int hashCode() {
            return HashUtil.hash(ClampedSubtract.class, values());
        }

        @Override
        public final String toString() {
            return ObjectFormatter.format(values(), ClampedSubtract.class, "subtrahend");
        }
    }

    /**
     * Captures the acked entry and the threshold read when onPacketAcked built it, so the growth
     * rule uses that threshold even if the field changes meanwhile.
     */
    private final static class CongestionWindowGrowth extends base.ExtensionBase implements LongUnaryOperator {
        private final ConnectionIdEntry2 entry;
        private final long threshold;

        private CongestionWindowGrowth(ConnectionIdEntry2 entry, long threshold) {
            this.entry = entry;
            this.threshold = threshold;
        }

        private boolean sameValues(Object o) {
            if (o == null) {
                return false;
            }
            Class otherClass = o.getClass();
            if (CongestionWindowGrowth.class != otherClass) {
                return false;
            }
            return Arrays.equals(values(), ((CongestionWindowGrowth) o).values());
        }

        private Object[] values() {
            return new Object[]{entry, threshold};
        }

        /**
         * Below the threshold, 12000 plus a 1200-byte packet gives 13200. Above it, a window of
         * 24000 and a packet of 1200 add 1200 * 1200 / 24000 = 60, giving 24060.
         */
        @Override
        public long applyAsLong(long x) {
            // Below the threshold grow by the full size, above it proportionally.
            return x + (x < threshold ? entry.getSize() : 1200L * entry.getSize() / x);
        }

        @Override
        public final boolean equals(Object o) {
            return sameValues(o);
        }

        @Override
        public final int hashCode() {
            return HashUtil.hash(CongestionWindowGrowth.class, values());
        }

        @Override
        public final String toString() {
            return ObjectFormatter.format(values(), CongestionWindowGrowth.class, "entry;threshold");
        }
    }
}
