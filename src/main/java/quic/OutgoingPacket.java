package quic;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

import base.ExtensionBase;
import util.HashUtil;
import util.ObjectFormatter;

/**
 * A packet built for sending: its level, number, connection ids and frames. It is encoded with a
 * 4-byte packet number and, for a long header, a 2-byte length field.
 */
final class OutgoingPacket extends ExtensionBase {
    private final int version;
    private final EncryptionLevel level;
    private final long packetNumber;
    private final Number sourceId;
    private final Number destinationId;
    private final List<QuicFrame> frames;

    OutgoingPacket(int version, EncryptionLevel level, long packetNumber, Number sourceId, Number destinationId,
                   List<QuicFrame> frames) {
        this.version = version;
        this.level = level;
        this.packetNumber = packetNumber;
        this.sourceId = sourceId;
        this.destinationId = destinationId;
        this.frames = frames;
    }

    /**
     * The bytes a packet adds to its frames: header, packet number and the 16-byte AEAD tag.
     */
    static int overhead(EncryptionLevel level, Number sourceId, Number destinationId) {
        int header = 1 + VarInt.idLength(destinationId) + 4;
        if (level != EncryptionLevel.App) {
            // version, the two id lengths, the source id and the length field; Initial adds an
            // empty token.
            header += 4 + 1 + 1 + VarInt.idLength(sourceId) + 2 + (level == EncryptionLevel.Initial ? 1 : 0);
        }
        return header + 16;
    }

    static boolean isAckEliciting(OutgoingPacket packet) {
        for (QuicFrame frame : packet.frames) {
            if (QuicFrame.isAckEliciting(frame)) {
                return true;
            }
        }
        return false;
    }

    EncryptionLevel getLevel() {
        return level;
    }

    long getPacketNumber() {
        return packetNumber;
    }

    /**
     * True when the packet holds nothing but acknowledgements and padding.
     */
    boolean isAckOnly() {
        for (QuicFrame frame : frames) {
            if (frame.getType() != FrameType.AckFrame && frame.getType() != FrameType.PaddingFrame) {
                return false;
            }
        }
        return true;
    }

    Iterable<QuicFrame> getFrames() {
        return frames;
    }

    private int payloadLength() {
        int length = 0;
        for (QuicFrame frame : frames) {
            length += frame.getPayloadLength();
        }
        return length;
    }

    int getEncodedSize() {
        return overhead(level, sourceId, destinationId) + payloadLength();
    }

    /**
     * Encrypts the frames and protects the header; a short header carries the keys' phase.
     */
    byte[] encode(PacketKeys keys) {
        int payloadLength = payloadLength();
        ByteBuffer header = ByteBuffer.allocate(overhead(level, sourceId, destinationId) - 16);
        if (level == EncryptionLevel.App) {
            header.put((byte) (0x40 | keys.getKeyPhase() << 2 | 0x03));
            header.put(PacketParser.idBytes(destinationId));
        } else {
            int type = level == EncryptionLevel.Initial ? 0 : 2;
            if (Versions.isVersion2(version)) {
                type = (type + 1) % 4;
            }
            header.put((byte) (0xc0 | type << 4 | 0x03));
            header.putInt(version);
            header.put((byte) VarInt.idLength(destinationId)).put(PacketParser.idBytes(destinationId));
            header.put((byte) VarInt.idLength(sourceId)).put(PacketParser.idBytes(sourceId));
            if (level == EncryptionLevel.Initial) {
                header.put((byte) 0);
            }
            header.putShort((short) (0x4000 | (4 + payloadLength + 16)));
        }
        header.putInt((int) packetNumber);
        ByteBuffer payload = ByteBuffer.allocate(payloadLength);
        for (QuicFrame frame : frames) {
            payload.put(frame.getPayload());
        }
        byte[] headerBytes = header.array();
        byte[] ciphertext = keys.encrypt(headerBytes, PacketParser.nonce(keys.getIv(), packetNumber), payload.array());
        // With a 4-byte packet number the sample is the first 16 bytes of the ciphertext.
        byte[] mask = keys.headerProtectionMask(Arrays.copyOfRange(ciphertext, 0, 16));
        headerBytes[0] ^= mask[0] & (level == EncryptionLevel.App ? 0x1f : 0x0f);
        for (int i = 0; i < 4; i++) {
            headerBytes[headerBytes.length - 4 + i] ^= mask[1 + i];
        }
        return ByteBuffer.allocate(headerBytes.length + ciphertext.length).put(headerBytes).put(ciphertext).array();
    }

    private Object[] fields() {
        return new Object[]{version, level, packetNumber, sourceId, destinationId, frames};
    }

    @Override
    public final boolean equals(Object o) {
        if (o == null || OutgoingPacket.class != o.getClass()) {
            return false;
        }
        return Arrays.equals(fields(), ((OutgoingPacket) o).fields());
    }

    @Override
    public final int hashCode() {
        return HashUtil.hash(OutgoingPacket.class, fields());
    }

    @Override
    public final String toString() {
        return ObjectFormatter.format(fields(), OutgoingPacket.class,
                "version;level;packetNumber;sourceId;destinationId;frames");
    }
}
