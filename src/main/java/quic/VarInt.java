package quic;

import java.nio.ByteBuffer;
import java.util.concurrent.ThreadLocalRandom;

import io.lanvirel.core.ProtocolUtils;

/**
 * The QUIC variable-length integer (RFC 9000, section 16): the two high bits of the first byte
 * give the length, 1, 2, 4 or 8 bytes, and the rest is the value, big-endian. For example, 37
 * encodes as 0x25 and 15293 as 0x7b 0xbd. Beside it sit the fixed-width big-endian helpers, the
 * random connection ids, and the length-prefixed stream frames that ProtocolUtils writes.
 */
public final class VarInt {

    private VarInt() {
    }

    public static int encodedLength(long value) {
        if (value < 0 || value > 0x3fffffffffffffffL) {
            throw new IllegalArgumentException("value out of range " + value);
        }
        if (value < 0x40) {
            return 1;
        } else if (value < 0x4000) {
            return 2;
        } else if (value < 0x40000000) {
            return 4;
        }
        return 8;
    }

    /**
     * The byte length of a connection id: 4 for an Integer, 8 for a Long.
     */
    public static int idLength(Number connectionId) {
        return connectionId instanceof Long ? Long.BYTES : Integer.BYTES;
    }

    public static int encodeInt(int value, ByteBuffer buffer) {
        return encodeLong(value, buffer);
    }

    /**
     * Returns the number of bytes written.
     */
    public static int encodeLong(long value, ByteBuffer buffer) {
        int length = encodedLength(value);
        switch (length) {
            case 1 -> buffer.put((byte) value);
            case 2 -> buffer.putShort((short) (value | 0x4000));
            case 4 -> buffer.putInt((int) (value | 0x80000000L));
            default -> buffer.putLong(value | 0xc000000000000000L);
        }
        return length;
    }

    public static long readLong(ByteBuffer buffer) {
        int first = buffer.get() & 0xff;
        long value = first & 0x3f;
        int length = 1 << (first >> 6);
        for (int i = 1; i < length; i++) {
            value = (value << 8) | (buffer.get() & 0xff);
        }
        return value;
    }

    public static int readInt(ByteBuffer buffer) {
        long value = readLong(buffer);
        if (value > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("value exceeds int " + value);
        }
        return (int) value;
    }

    /**
     * The low length bytes of value, big-endian.
     */
    public static byte[] encodeFixed(long value, int length) {
        byte[] bytes = new byte[length];
        for (int i = length - 1; i >= 0; i--) {
            bytes[i] = (byte) value;
            value >>>= 8;
        }
        return bytes;
    }

    public static long decodeFixed(byte[] bytes) {
        return decodeFixed(bytes, 0, bytes.length);
    }

    public static long decodeFixed(byte[] bytes, int offset, int length) {
        long value = 0;
        for (int i = offset; i < offset + length; i++) {
            value = (value << 8) | (bytes[i] & 0xff);
        }
        return value;
    }

    /**
     * A random connection id of length bytes: an Integer for 4, a Long for 8.
     */
    public static Number randomConnectionId(int length) {
        ThreadLocalRandom random = ThreadLocalRandom.current();
        return length == Long.BYTES ? (Number) random.nextLong() : (Number) random.nextInt();
    }

    /**
     * Reads the LEB128 length prefix that ProtocolUtils.writeVarint writes and returns an unfilled
     * array of that length.
     */
    public static byte[] readFrame(ByteBuffer buffer) {
        return new byte[ProtocolUtils.readVarint(buffer)];
    }

    /**
     * A control frame is a protocol line: it ends with the newline terminator.
     */
    public static boolean isControlFrame(ByteBuffer frame) {
        return frame.limit() > 0 && frame.get(frame.limit() - 1) == 0x0a;
    }
}
