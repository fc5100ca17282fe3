package quic;

import java.util.Arrays;

import base.ExtensionBase;
import util.HashUtil;
import util.ObjectFormatter;

/**
 * A received packet after its protection was removed: its level, number, decrypted frames and the
 * connection ids of its header.
 */
final class IncomingPacket extends ExtensionBase {
    private final EncryptionLevel space;
    private final int version;
    private final long packetNumber;
    private final byte[] payload;
    private final Number destinationId;
    private final Integer sourceConnectionId;
    private final boolean keyUpdate;
    private final int keyGeneration;

    IncomingPacket(EncryptionLevel space, int version, long packetNumber, byte[] payload, Number destinationId,
                   Integer sourceConnectionId, boolean keyUpdate, int keyGeneration) {
        this.space = space;
        this.version = version;
        this.packetNumber = packetNumber;
        this.payload = payload;
        this.destinationId = destinationId;
        this.sourceConnectionId = sourceConnectionId;
        this.keyUpdate = keyUpdate;
        this.keyGeneration = keyGeneration;
    }

    EncryptionLevel getSpace() {
        return space;
    }

    int getVersion() {
        return version;
    }

    long getPacketNumber() {
        return packetNumber;
    }

    byte[] getPayload() {
        return payload;
    }

    /**
     * The connection id the peer sent this packet to.
     */
    Number getDestinationId() {
        return destinationId;
    }

    /**
     * The source connection id of a long header; null for a short header.
     */
    Integer getSourceConnectionId() {
        return sourceConnectionId;
    }

    /**
     * True when the packet came under the peer's next key phase: the peer updated its keys, and
     * this side follows (RFC 9001, section 6).
     */
    boolean isKeyUpdate() {
        return keyUpdate;
    }

    /**
     * The generation of the keys that opened the packet.
     */
    int getKeyGeneration() {
        return keyGeneration;
    }

    private Object[] fields() {
        return new Object[]{space, version, packetNumber, payload, destinationId, sourceConnectionId, keyUpdate,
                keyGeneration};
    }

    @Override
    public final boolean equals(Object o) {
        if (o == null || IncomingPacket.class != o.getClass()) {
            return false;
        }
        return Arrays.equals(fields(), ((IncomingPacket) o).fields());
    }

    @Override
    public final int hashCode() {
        return HashUtil.hash(IncomingPacket.class, fields());
    }

    @Override
    public final String toString() {
        return ObjectFormatter.format(fields(), IncomingPacket.class,
                "space;version;packetNumber;payload;destinationId;sourceConnectionId;keyUpdate;keyGeneration");
    }
}
