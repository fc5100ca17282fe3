/*
 * Detects lost packets and probes for tail loss. onPacketSent records each sent packet by number.
 * onAckReceived removes acknowledged packets, raises the largest acknowledged number and resets
 * the probe count. detectLost requeues the frames of packets judged lost and may ask for a probe.
 * Recovery supplies RTT and PTO and receives the congestion, ack and queueing calls, and after
 * close, sends, ACKs and detection return early.
 */
package quic;

import base.ExtensionBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.LongUnaryOperator;

import util.HashUtil;
import util.ObjectFormatter;

final class LossDetector {
    /**
     * Packets in flight, keyed by packet number; an entry leaves when it is acked, declared lost,
     * or cleared at close.
     */
    private final Map<Long, ConnectionIdEntry2> sentPackets = new ConcurrentHashMap<>();
    /**
     * Only grows, through LargestAckedUpdater, and is -1 before any ACK.
     */
    private final AtomicLong largestAcked = new AtomicLong(-1);
    private final Recovery recovery;
    private volatile boolean closed = false;
    /**
     * Probes sent since the last acknowledgement; each one doubles the wait before the next.
     */
    private final AtomicInteger probes = new AtomicInteger(0);
    /**
     * A starting value of 0 lets the first probe go as soon as a packet has waited long enough.
     */
    private volatile long lastProbeTime = 0;

    LossDetector(Recovery recovery) {
        this.recovery = recovery;
    }

    /**
     * Packet threshold: with largestAcked at 10, packets numbered 7 or lower count as lost.
     */
    private boolean isTooOld(ConnectionIdEntry2 packet) {
        return packet.getPacket().getPacketNumber() <= largestAcked.get() - 3;
    }

    /**
     * Time threshold: the packet is numbered no higher than the largest acked and was sent before
     * the cutoff.
     */
    private boolean isLost(ConnectionIdEntry2 packet, long sendTimeCutoff) {
        return packet.getPacket().getPacketNumber() <= largestAcked.get()
                && packet.getTimestamp() < sendTimeCutoff;
    }

    void detectLost() {
        if (closed) {
            return;
        }
        int maxRtt = Integer.max(recovery.currentSmoothedRtt(), recovery.getLatestRtt());
        // 9/8f is float division, giving 1.125, so a larger RTT of 80 ms gives 90 ms and packets
        // sent more than 90 ms ago become candidates.
        int timeThresholdMillis = (int)(maxRtt * (9/8f));
        long sendTimeCutoff = System.currentTimeMillis() - timeThresholdMillis;

        for (ConnectionIdEntry2 packet : sentPackets.values()) {
            // Ack-only packets are never retransmitted. The map's weakly consistent view allows
            // entries to be removed during this loop.
            if ((isTooOld(packet) || isLost(packet, sendTimeCutoff)) && !packet.getPacket().isAckOnly()) {
                retransmitFrames(packet);
            }
        }
        probeIfSilent();
    }

    /**
     * Tail loss: packets in flight with no acknowledgement for a probe timeout show no loss by
     * the thresholds above, so a PING at their level makes the peer acknowledge. The wait doubles
     * with each probe until an acknowledgement comes.
     */
    private void probeIfSilent() {
        long now = System.currentTimeMillis();
        // The PTO is shifted left by the probe count, capped at 16 doublings: 100 ms with two
        // probes gives 400 ms.
        long wait = (long) recovery.getPtoMillis() << Math.min(probes.get(), 16);
        if (now - lastProbeTime < wait) {
            return;
        }
        // At most one probe per call, at the level of the first packet found that has waited the
        // full interval. Map order is unspecified, so that packet need not be the oldest.
        for (ConnectionIdEntry2 packet : sentPackets.values()) {
            if (now - packet.getTimestamp() >= wait) {
                recovery.queueProbe(packet.getPacket().getLevel());
                lastProbeTime = now;
                probes.incrementAndGet();
                return;
            }
        }
    }

    private void retransmitFrames(ConnectionIdEntry2 p) {
        if (OutgoingPacket.isAckEliciting(p.getPacket())) {
            recovery.onCongestionEvent(p);
        }
        // Each listed frame type goes to queueFrame or appendFrame at the lost packet's level, and
        // any other type is dropped.
        for (QuicFrame frame: p.getPacket().getFrames()) {
            switch (frame.getType()) {
                case StreamFrame:
                case MaxDataFrame:
                case HandshakeDoneFrame:
                case StopSendingFrame:
                case ResetStreamFrame:
                case MaxStreamDataFrame:
                case MaxStreamsFrame:
                case RetireConnectionIdFrame:
                    recovery.queueFrame(p.getPacket().getLevel(), frame);
                    break;

                case CryptoFrame:
                case NewConnectionIdFrame:
                case DataBlockedFrame:
                case StreamDataBlockedFrame:
                    recovery.appendFrame(p.getPacket().getLevel(), frame);
                    break;

                default: // silently discard
                    break;
            }
        }
        // Removed after requeueing, so a later pass does not requeue the same packet.
        sentPackets.remove(p.getPacket().getPacketNumber());
    }

    void onPacketSent(ConnectionIdEntry2 p) {
        if (closed) {
            return;
        }
        sentPackets.put(p.getPacket().getPacketNumber(), p);
    }

    void onAckReceived(FrameReader.AckFrame ack, long timeReceived) {
        if (closed) {
            return;
        }
        // Kept as a maximum, so a reordered older ACK cannot lower it.
        largestAcked.updateAndGet(new LargestAckedUpdater(ack));
        probes.set(0);
        ConnectionIdEntry2 largestAck = null;
        long[] ranges = ack.getRanges();
        for (int i = 0; i < ranges.length; i+=2) {
            long end = ranges[i];
            long start = ranges[i+1];
            // Numbers come highest first, so the first packet found is the highest acknowledged in
            // the first range that matched anything.
            for (long u : sentInRange(start, end)) {
                ConnectionIdEntry2 sentPacket = sentPackets.get(u);
                if (sentPacket != null) {
                    sentPackets.remove(u);
                    if (OutgoingPacket.isAckEliciting(sentPacket.getPacket())) {
                        recovery.onPacketAcked(sentPacket);
                    }
                    if (largestAck == null) {
                        largestAck = sentPacket;
                    }
                }
            }
        }
        // RTT is sampled only when that packet is exactly the ACK's largest acknowledged and is
        // ack-eliciting. If 9 was already removed, a range of 9 to 5 first matches 8, so no sample
        // is taken.
        if (largestAck != null && largestAck.getPacket().getPacketNumber() == ack.getLargestAcked() && OutgoingPacket.isAckEliciting(largestAck.getPacket())) {
            recovery.updateRtt(timeReceived, largestAck.getTimestamp(), ack.getAckDelay());
        }
    }

    /**
     * Scans every tracked number for each range and returns those from start to end inclusive, in
     * descending order.
     */
    private List<Long> sentInRange(long start, long end) {
        List<Long> numbers = new ArrayList<>();
        for (Long n : sentPackets.keySet()) {
            if (n >= start && n <= end) {
                numbers.add(n);
            }
        }
        numbers.sort(Comparator.reverseOrder());
        return numbers;
    }

    /**
     * Accounts for any packets remaining in flight when closing the connection
     */
    public void close() {
        // Set first, so later sends, ACKs and detection return early while the remaining packets
        // are released from bytes in flight.
        this.closed = true;
        for (ConnectionIdEntry2 packet: sentPackets.values()) {
            recovery.reduceBytesInFlight(packet);
        }
        sentPackets.clear();
    }

    private static final class LargestAckedUpdater extends ExtensionBase implements LongUnaryOperator {
        private final FrameReader.AckFrame ack;

        private LargestAckedUpdater(FrameReader.AckFrame ack) {
            this.ack = ack;
        }

        @Override
        public long applyAsLong(long operand) {
            return Long.max(operand, ack.getLargestAcked());
        }

        private boolean sameAs(Object o) {
            if (o == null) {
                return false;
            }
            Class<?> type = o.getClass();
            if (LargestAckedUpdater.class != type) {
                return false;
            }
            return Arrays.equals(fields(), ((LargestAckedUpdater) o).fields());
        }

        private Object[] fields() {
            return new Object[]{ack};
        }

        @Override
        public final boolean equals(Object o) {
            return sameAs(o);
        }

        @Override
        public final int hashCode() {
            return HashUtil.hash(LargestAckedUpdater.class, fields());
        }

        @Override
        public final String toString() {
            return ObjectFormatter.format(fields(), LargestAckedUpdater.class, "ack");
        }
    }
}
