package quic;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import tls.ConnectionException;

/**
 * Reads QUIC packet headers (RFC 9000, section 17) and removes packet protection (RFC 9001,
 * section 5). Packets are read from a buffer that may hold several coalesced packets; each parse
 * leaves the buffer at the end of its packet, also when the packet cannot be opened.
 */
final class PacketParser {

    private static final byte[] INITIAL_SALT_V1 = hex("38762cf7f55934b34d179ae6a4c80cadccbb7f0a");
    private static final byte[] INITIAL_SALT_V2 = hex("0dede3def700a6db819381be6e269dcbf9bd2ed9");

    private PacketParser() {
    }

    private static byte[] hex(String s) {
        byte[] bytes = new byte[s.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * The level of a packet from its first byte: App for a short header; for a long header it
     * also reads the version field and gives Initial or Handshake, or null for any other type.
     */
    static EncryptionLevel parseFirstByte(byte first, int version, ByteBuffer buffer) {
        if ((first & 0xc0) == 0x40) {
            return EncryptionLevel.App;
        }
        if ((first & 0x80) == 0 || buffer.remaining() < 4 || buffer.getInt() == 0) {
            return null;
        }
        int type = (first & 0x30) >> 4;
        if (Versions.isVersion2(version)) {
            // Version 2 numbers the types Initial 1, 0-RTT 2, Handshake 3, Retry 0.
            type = (type + 3) % 4;
        }
        return type == 0 ? EncryptionLevel.Initial : type == 2 ? EncryptionLevel.Handshake : null;
    }

    /**
     * The destination connection id: an Integer for 4 bytes, a Long for 8, null for any other
     * length. A short header carries no length; its ids are this side's own, always 4 bytes.
     */
    static Number readConnectionId(EncryptionLevel level, ByteBuffer buffer) {
        return readId(level == EncryptionLevel.App ? Integer.BYTES : buffer.get() & 0xff, buffer);
    }

    private static Number readId(int length, ByteBuffer buffer) {
        if (buffer.remaining() < length) {
            return null;
        }
        if (length == Integer.BYTES) {
            return buffer.getInt();
        } else if (length == Long.BYTES) {
            return buffer.getLong();
        }
        buffer.position(buffer.position() + length);
        return null;
    }

    /**
     * A packet without the fixed bit is not one this side reads.
     */
    static boolean isUnsupportedPacket(byte first) {
        return (first & 0x40) == 0;
    }

    /**
     * The id bytes as they go on the wire: 8 for a Long, 4 for an Integer.
     */
    static byte[] idBytes(Number id) {
        return VarInt.encodeFixed(id.longValue(), VarInt.idLength(id));
    }

    /**
     * The Initial keys of one side (RFC 9001, section 5.2), from the client's first destination
     * connection id.
     */
    static PacketKeys initialKeys(int version, Number originalDcid, boolean client) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            byte[] salt = Versions.isVersion2(version) ? INITIAL_SALT_V2 : INITIAL_SALT_V1;
            mac.init(new SecretKeySpec(salt, "HmacSHA256"));
            return PacketKeys.fromInitialSecret(version, mac.doFinal(idBytes(originalDcid)), client);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The first Initial packet of a new server connection, opened with the keys its own
     * destination connection id gives.
     */
    static IncomingPacket parsePacket(int version, Number dcid, byte first, int start, ByteBuffer buffer)
            throws ConnectionException, IOException {
        return parseInitial(buffer, dcid, first, start, version, initialKeys(version, dcid, true), 0);
    }

    static IncomingPacket parseInitial(ByteBuffer buffer, Number dcid, byte first, int start, int version,
                                       PacketKeys keys, long largestReceived) throws ConnectionException, IOException {
        return parseLong(EncryptionLevel.Initial, buffer, dcid, first, start, version, keys, largestReceived);
    }

    static IncomingPacket parseHandshake(ByteBuffer buffer, Number dcid, byte first, int start, int version,
                                         PacketKeys keys, long largestReceived) throws ConnectionException, IOException {
        return parseLong(EncryptionLevel.Handshake, buffer, dcid, first, start, version, keys, largestReceived);
    }

    /**
     * Moves the buffer to the end of a long-header packet that is not opened.
     */
    static void skipLong(EncryptionLevel level, ByteBuffer buffer) {
        readId(buffer.get() & 0xff, buffer);
        if (level == EncryptionLevel.Initial) {
            int tokenLength = VarInt.readInt(buffer);
            buffer.position(buffer.position() + tokenLength);
        }
        int length = VarInt.readInt(buffer);
        buffer.position(buffer.position() + length);
    }

    /**
     * A short-header packet runs to the end of the datagram.
     */
    static IncomingPacket parseApp(ByteBuffer buffer, Number dcid, byte first, int start, int version,
                                   PacketKeys keys, long largestReceived) throws ConnectionException, IOException {
        return open(EncryptionLevel.App, buffer, dcid, null, first, start, buffer.position(), buffer.limit(), version,
                keys, largestReceived);
    }

    private static IncomingPacket parseLong(EncryptionLevel level, ByteBuffer buffer, Number dcid, byte first,
                                            int start, int version, PacketKeys keys, long largestReceived)
            throws ConnectionException, IOException {
        int end;
        Number scid;
        try {
            scid = readId(buffer.get() & 0xff, buffer);
            if (level == EncryptionLevel.Initial) {
                int tokenLength = VarInt.readInt(buffer);
                buffer.position(buffer.position() + tokenLength);
            }
            int length = VarInt.readInt(buffer);
            end = buffer.position() + length;
            if (end > buffer.limit()) {
                throw new IOException("packet length beyond the datagram");
            }
        } catch (RuntimeException e) {
            buffer.position(buffer.limit());
            throw new IOException("invalid long header", e);
        }
        return open(level, buffer, dcid, scid instanceof Integer ? (Integer) scid : null, first, start,
                buffer.position(), end, version, keys, largestReceived);
    }

    /**
     * Removes header protection, decodes the packet number and decrypts the payload. A short
     * header whose key phase differs from the keys' is opened with their next generation.
     */
    private static IncomingPacket open(EncryptionLevel level, ByteBuffer buffer, Number dcid, Integer scid,
                                       byte first, int start, int pnOffset, int end, int version, PacketKeys keys,
                                       long largestReceived) throws ConnectionException, IOException {
        try {
            if (pnOffset + 4 + 16 > end) {
                throw new IOException("packet too short");
            }
            byte[] data = buffer.array();
            int base = buffer.arrayOffset();
            byte[] mask = keys.headerProtectionMask(
                    Arrays.copyOfRange(data, base + pnOffset + 4, base + pnOffset + 4 + 16));
            boolean longHeader = level != EncryptionLevel.App;
            int firstByte = (first ^ (mask[0] & (longHeader ? 0x0f : 0x1f))) & 0xff;
            int pnLength = (firstByte & 0x03) + 1;
            byte[] header = Arrays.copyOfRange(data, base + start, base + pnOffset + pnLength);
            header[0] = (byte) firstByte;
            long truncated = 0;
            for (int i = 0; i < pnLength; i++) {
                int at = pnOffset - start + i;
                header[at] ^= mask[1 + i];
                truncated = (truncated << 8) | (header[at] & 0xff);
            }
            long packetNumber = decodePacketNumber(largestReceived, truncated, pnLength * 8);
            PacketKeys readKeys = keys;
            boolean keyUpdate = !longHeader && !keys.hasKeyPhase((short) ((firstByte & 0x04) >> 2));
            if (keyUpdate) {
                readKeys = PacketKeys.nextGeneration(version, keys);
            }
            byte[] payload = readKeys.decrypt(header, nonce(readKeys.getIv(), packetNumber), data,
                    base + pnOffset + pnLength, end - pnOffset - pnLength);
            int packetVersion = longHeader ? buffer.getInt(start + 1) : version;
            return new IncomingPacket(level, packetVersion, packetNumber, payload, dcid, scid, keyUpdate,
                    readKeys.getGeneration());
        } finally {
            buffer.position(end);
        }
    }

    /**
     * RFC 9000, appendix A.3: the packet number closest to the next one expected.
     */
    private static long decodePacketNumber(long largest, long truncated, int bits) {
        long expected = largest + 1;
        long window = 1L << bits;
        long candidate = (expected & ~(window - 1)) | truncated;
        if (candidate <= expected - window / 2 && candidate < (1L << 62) - window) {
            return candidate + window;
        }
        if (candidate > expected + window / 2 && candidate >= window) {
            return candidate - window;
        }
        return candidate;
    }

    /**
     * The AEAD nonce: the IV with the packet number xor-ed into its last bytes.
     */
    static byte[] nonce(byte[] iv, long packetNumber) {
        byte[] nonce = iv.clone();
        for (int i = 0; i < 8; i++) {
            nonce[nonce.length - 1 - i] ^= (byte) (packetNumber >> (8 * i));
        }
        return nonce;
    }
}
