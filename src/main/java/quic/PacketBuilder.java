package quic;

import java.util.ArrayList;
import java.util.List;

/**
 * Assembles the packets of one level, which is its own packet-number space, from the frames
 * queued for it and the acknowledgements it owes.
 */
final class PacketBuilder {
    private final int version;
    private final EncryptionLevel level;
    private final PendingFrameQueue queue;
    private final AckTracker ackTracker;
    /**
     * Only the sender thread builds packets, so a plain counter does.
     */
    private long nextPacketNumber = 0;

    PacketBuilder(int version, EncryptionLevel level, PendingFrameQueue queue, AckTracker ackTracker) {
        this.version = version;
        this.level = level;
        this.queue = queue;
        this.ackTracker = ackTracker;
    }

    /**
     * The next packet of this level, or null when there is nothing to send. An acknowledgement that
     * is due comes first and need only fit the datagram; other frames must also fit the congestion
     * budget, and an acknowledgement not yet due goes only with them. An ack-eliciting
     * Initial packet is padded to 1200 bytes, as it travels in a datagram of its own.
     */
    OutgoingPacket build(int congestionBudget, int datagramBudget, Number sourceId, Number destinationId) {
        int overhead = OutgoingPacket.overhead(level, sourceId, destinationId);
        int room = datagramBudget - overhead;
        if (room <= 0) {
            return null;
        }
        long packetNumber = nextPacketNumber;
        List<QuicFrame> frames = new ArrayList<>();
        int used = 0;
        boolean ackDue = ackTracker.isAckDue(level);
        if (ackDue) {
            used += addAck(frames, packetNumber, room);
        }
        int budget = Math.min(datagramBudget, congestionBudget) - overhead - used;
        while (budget > 0) {
            PendingFrame pending = queue.pollFor(budget);
            if (pending == null) {
                break;
            }
            // A handler may have nothing left to send and give null.
            QuicFrame frame = (QuicFrame) pending.getHandler().apply(budget);
            if (frame != null) {
                frames.add(frame);
                used += frame.getPayloadLength();
                budget -= frame.getPayloadLength();
            }
        }
        if (frames.isEmpty()) {
            return null;
        }
        if (!ackDue) {
            // An acknowledgement not yet due still rides along in the room left.
            used += addAck(frames, packetNumber, room - used);
        }
        OutgoingPacket packet = new OutgoingPacket(version, level, packetNumber, sourceId, destinationId, frames);
        if (level == EncryptionLevel.Initial && OutgoingPacket.isAckEliciting(packet) && overhead + used < 1200) {
            frames.add(QuicFrame.paddingFrame(Math.min(1200, datagramBudget) - overhead - used));
        }
        nextPacketNumber++;
        return packet;
    }

    private int addAck(List<QuicFrame> frames, long packetNumber, int room) {
        QuicFrame ack = ackTracker.trySend(packetNumber, length -> length <= room);
        if (ack == null) {
            return 0;
        }
        frames.add(ack);
        return ack.getPayloadLength();
    }
}
