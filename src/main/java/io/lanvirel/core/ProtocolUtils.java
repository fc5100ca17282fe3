/*
 * Shared static helpers: byte and int array concatenation, reading, writing and sizing of 7-bit
 * varints, length-prefixed framing of protocol ids and protobuf messages, precondition checks that
 * throw IllegalArgumentException, and finding a free local port. The encoders size each ByteBuffer
 * exactly with varintLength, fill it with writeVarint and then rewind it, so every returned buffer
 * is ready to read from position zero.
 */
package io.lanvirel.core;

import com.google.protobuf.MessageLite;

import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.concurrent.ThreadLocalRandom;

public interface ProtocolUtils {

    byte[] EMPTY_BYTES = new byte[0];

    X509Certificate[] EMPTY_CERTS = new X509Certificate[0];

    static void requireEquals(int val, int exp, String err) {
        if (val != exp) {
            throw new IllegalArgumentException(err);
        }
    }

    /**
     * The check compares against the remaining headroom, so the running sum never overflows int,
     * and it throws IllegalStateException before anything is allocated.
     */
    static byte[] concatBytes(byte[]... arrs) {
        int size = 0;
        for (byte[] arr : arrs) {
            if (size > Integer.MAX_VALUE - arr.length) {
                throw new IllegalStateException("exceeded size limit");
            }
            size += arr.length;
        }

        byte[] result = new byte[size];
        int off = 0;
        for (byte[] arr : arrs) {
            System.arraycopy(arr, 0, result, off, arr.length);
            off += arr.length;
        }
        return result;
    }

    /**
     * If binding the requested port throws, retries on a random port that a ServerSocket probe
     * found free.
     */
    static DatagramSocket openDatagramSocket(int port) {
        try {
            return new DatagramSocket(port);
        } catch (Throwable throwable) {
            return openDatagramSocket(randomFreePort());
        }
    }
    private static boolean isPortFree(int port) {
        try {
            new ServerSocket(port).close();
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Reads up to five bytes, low seven bits first; a fifth byte that still has the continuation
     * bit set is rejected. Example: 0xAC 0x02 yields 44 | (2 << 7) = 300.
     */
    static int readVarint(ByteBuffer bb) {
        int i = 0;
        int r = 0;
        int b;
        do {
            b = bb.get();
            r |= (b & 0x7F) << (7 * i);
            i++;
        } while ((b & 0x80) == 0x80 && i < 5);

        if ((b & 0x80) == 0x80) {
            throw new IllegalStateException("invalid unsigned variant sequence");
        }
        return r;

    }

    static int randomFreePort() {
        // Picks from 4001 to 65534, since nextInt excludes its upper bound, and draws again until
        // the probe succeeds.
        int port =  ThreadLocalRandom.current().nextInt(4001, 65535);
        if(isPortFree(port)) {
            return port;
        }else{
            return randomFreePort();
        }
    }
    /**
     * Layout is the varint length, the UTF-8 id bytes, then a newline terminator that the length
     * counts. Example: id "/a" gives 0x03 '/' 'a' 0x0a.
     */
    private static ByteBuffer encodeMessage(Protocol protocol) {
        byte[] data = protocol.getId().getBytes(StandardCharsets.UTF_8);
        int messageLen = data.length + 1;
        ByteBuffer b = ByteBuffer.allocate(varintLength(messageLen) + messageLen);
        writeVarint(b, messageLen);
        b.put(data); // put data
        b.put((byte) 0x0a); // put terminator
        b.rewind();
        return b;
    }

    static  void logInfo(String info) {
    }

    static ByteBuffer encodeProto(MessageLite msg) {
        return encodeLengthPrefixed(msg.toByteArray());
    }

    static void logWarning(String info) {
    }

    static int[] concatInts(int[]... arrs) {
        int size = 0;
        for (int[] arr : arrs) {
            size += arr.length;
        }

        int[] result = new int[size];
        int off = 0;
        for (int[] arr : arrs) {
            System.arraycopy(arr, 0, result, off, arr.length);
            off += arr.length;
        }
        return result;
    }


    /**
     * Varint length followed by the raw bytes, with no terminator, unlike encodeMessage.
     */
    static ByteBuffer encodeLengthPrefixed(byte[] data) {
        int len = data.length;
        ByteBuffer b = ByteBuffer.allocate(varintLength(len) + len);
        writeVarint(b, len);
        b.put(data); // put data
        b.rewind();
        return b;
    }

    /**
     * Emits seven bits per byte, least significant group first, setting 0x80 on every byte but the
     * last. Example: 300 is written as 0xAC 0x02.
     */
    static void writeVarint(ByteBuffer buf, long value) {
        long remaining;
        do {
            remaining = value;
            value >>>= 7;
            if (value == 0) {
                break;
            }
            buf.put((byte) ((remaining & 0x7F) | 0x80));
        } while (true);
        buf.put((byte) (remaining & 0x7F));
    }

    static void require(boolean cond, String msg) {
        if (!cond) {
            throw new IllegalArgumentException(msg);
        }
    }

    static ByteBuffer[] encodeAll(Protocol... protocols) {
        ByteBuffer[] buffer = new ByteBuffer[protocols.length];
        for (int i = 0; i < protocols.length; i++) {
            buffer[i] = encodeMessage(protocols[i]);
        }
        return buffer;
    }

    /**
     * Counts 7-bit groups so that it matches writeVarint: 127 needs 1 byte and 300 needs 2.
     */
    static int varintLength(long varint) {
        int i = 1;
        long value = varint;
        do {
            value = value >> 7;
            if (value == 0) {
                return i;
            }
            i++;
        } while (true);

    }

    static void logError(Throwable t) {
    }

    /**
     * Returns one buffer per protocol id in argument order, with the length-prefixed protobuf
     * message appended as the last element.
     */
    static ByteBuffer[] encodeAllWithProto(MessageLite msg, Protocol... protocols) {
        ByteBuffer[] buffer = new ByteBuffer[protocols.length + 1];
        for (int i = 0; i < protocols.length; i++) {
            buffer[i] = encodeMessage(protocols[i]);
        }
        buffer[protocols.length] = encodeProto(msg);
        return buffer;
    }
}
