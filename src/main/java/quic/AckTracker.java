/*
 * Tracks received packet numbers and decides when to acknowledge them. recordReceived adds each
 * number and starts a pending timer for ack-eliciting packets, and isAckDue reads that timer and
 * count. trySend snapshots every tracked number into one ACK frame and files the snapshot under
 * the number of the packet that will carry it. When the peer acknowledges such a carrier packet,
 * removeAcked drops the numbers it carried, so later ACK frames stop repeating them.
 */
package quic;

import java.util.NavigableSet;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

final class AckTracker {
    /**
     * Received numbers that removeAcked has not yet retired, kept sorted ascending.
     */
    private final ConcurrentSkipListSet<Long> packetNumbers = new ConcurrentSkipListSet<>(Long::compareTo);
    /**
     * Maps our carrier packet number to the received numbers its ACK frame listed.
     */
    private final ConcurrentSkipListMap<Long, Long[]> packetsByNumber = new ConcurrentSkipListMap<>(Long::compareTo);
    /**
     * Receive time of the earliest ack-eliciting packet still waiting for an ACK, or -1 when none
     * is pending.
     */
    private final AtomicLong ackPendingSince = new AtomicLong(-1);
    private final AtomicInteger ackElicitingCount = new AtomicInteger(0);

    /**
     * Ranges come as end/start pairs. Example: with carriers 4, 7 and 12 and ranges [10, 6, 3, 1],
     * floorKey(10) is 7, which is at least 6, so 7 is chosen. Its numbers leave packetNumbers and
     * carrier 4 is dropped, while 7 and 12 stay.
     */
    void removeAcked(FrameReader.AckFrame ack) {
        long[] ranges = ack.getRanges();
        long largestAcked = -1;
        for (int i = 0; i < ranges.length; i+=2) {
            long end = ranges[i];
            long start = ranges[i+1];
            Long found = packetsByNumber.floorKey(end);
            if (found != null && found >= start) {
                largestAcked = found;
            }
            // Only the first range that holds a carrier counts, and later ranges are not searched.
            if (largestAcked >= 0) {
                break;
            }
        }
        if (largestAcked >= 0) {
            Long[] packets = packetsByNumber.get(largestAcked);
            if (packets != null) {
                for (Long number : packets) {
                    packetNumbers.remove(number);
                }
            }
            // headMap excludes its key, so the entry for largestAcked itself stays in the map.
            NavigableSet<Long> keysToRemove = packetsByNumber.headMap(largestAcked).keySet();
            for (Long n : keysToRemove) {
                packetsByNumber.remove(n);
            }
        }
    }

    void reset() {
        packetNumbers.clear();
        packetsByNumber.clear();
        ackElicitingCount.set(0);
        ackPendingSince.set(-1);
    }

    /**
     * Returns null, changing nothing, when no numbers are tracked or canSend refuses the payload
     * length. On success the frame's numbers are recorded under packetNumber and the pending timer
     * and ack-eliciting count are cleared.
     */
    QuicFrame trySend(long packetNumber, Function<Long, Boolean> canSend) {
        if (!packetNumbers.isEmpty()) {
            long pendingSince = ackPendingSince.get();
            int ackDelay = 0;
            if (pendingSince != -1) {
                // Milliseconds since the earliest pending receive, clamped to 0 if the clock
                // stepped back; pending at 1000 with now at 1015 gives 15.
                ackDelay = Math.max((int) (System.currentTimeMillis() - pendingSince), 0);
            }

            // Snapshot, so the frame and the stored record hold the same numbers even if
            // recordReceived adds more at the same time.
            Long[] numbers = packetNumbers.stream().toArray(Long[]::new);
            QuicFrame frame = QuicFrame.ackFrame(numbers, ackDelay);
            if (canSend.apply((long) frame.getPayloadLength())) {
                packetsByNumber.put(packetNumber, numbers);
                ackPendingSince.set(-1);
                ackElicitingCount.set(0);
                return frame;
            }
        }
        return null;
    }

    /**
     * Outside App, any pending ack-eliciting packet makes an ACK due. At App it is due after two
     * such packets or once more than 26 ms have passed: pending at 1000 is not due at 1026 but is
     * due at 1027.
     */
    boolean isAckDue(EncryptionLevel level) {
        long pendingSince = ackPendingSince.get();
        if (pendingSince != -1) {
            if (level == EncryptionLevel.App) {
                if (ackElicitingCount.get() >= 2) {
                    return true;
                }
                return System.currentTimeMillis() > (pendingSince + 26);
            } else {
                return true;
            }
        }
        return false;
    }

    void recordReceived(EncryptionLevel level, boolean ackEliciting, long packetNumber, long timeReceived) {
        // Every number is kept so the next ACK lists it, but only ack-eliciting ones start the
        // timer.
        packetNumbers.add(packetNumber);
        if (ackEliciting) {
            // Keeps the earliest receive time, so later packets do not push the deadline back.
            ackPendingSince.updateAndGet(x -> x == -1 ? timeReceived : x);
            if (level == EncryptionLevel.App) {
                ackElicitingCount.incrementAndGet();
            }
        }
    }
}
