/*
 * Checks three byte encodings: Base58 with leading zero bytes, CRC32 checksums stored as eight
 * big-endian bytes, and QUIC variable-length integers whose first two bits give their length.
 */
package io.lanvirel.core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.ByteBuffer;

import org.junit.jupiter.api.Test;

import quic.VarInt;

class EncodingTest {

    @Test
    void base58RoundTripsLeadingZerosAndRefusesInvalidCharacters() throws Exception {
        byte[] data = {0, 0, 1, 2, (byte) 0xff, 58};
        String encoded = Base58.encode(data);
        // Each leading zero byte encodes as the character "1", so two zeros give "11" and decode
        // back to zeros.
        assertEquals("11", encoded.substring(0, 2));
        assertArrayEquals(data, Base58.decode(encoded));
        assertEquals("StV1DL6CwTryKyV", Base58.encode("hello world".getBytes()));
        // '0' is not in the Base58 alphabet, so decoding fails.
        assertThrows(Exception.class, () -> Base58.decode("3yZe0"));
    }

    @Test
    void checksumIsCrc32InEightBigEndianBytes() {
        long crc = Checksum.crc32("123456789".getBytes());
        // This is the standard CRC32 check value for the ASCII digits one to nine.
        assertEquals(0xCBF43926L, crc);
        byte[] bytes = Checksum.toBytes(crc);
        // The 32-bit value fills the low four bytes and the top four stay zero.
        assertArrayEquals(new byte[]{0, 0, 0, 0, (byte) 0xCB, (byte) 0xF4, 0x39, 0x26}, bytes);
        assertEquals(crc, Checksum.fromBytes(bytes));
        // A four-byte array is refused, because fromBytes needs all eight.
        assertThrows(IllegalArgumentException.class, () -> Checksum.fromBytes(new byte[4]));
    }

    @Test
    void quicVarIntsTakeTheLengthFromTheTwoHighBits() {
        // These take 1, 2, 4 and 8 bytes, with first-byte top bits 00, 01, 10 and 11. For example,
        // 0x7bbd has top bits 01, meaning two bytes, and 0x3bbd = 15293.
        long[] values = {37, 15293, 494878333, 151288809941952652L};
        String[] encodings = {"25", "7bbd", "9d7f3e7d", "c2197c5eff14e88c"};
        for (int i = 0; i < values.length; i++) {
            ByteBuffer buffer = ByteBuffer.allocate(8);
            int written = VarInt.encodeLong(values[i], buffer);
            assertEquals(encodings[i].length() / 2, written);
            assertEquals(written, VarInt.encodedLength(values[i]));
            buffer.flip();
            assertEquals(encodings[i], java.util.HexFormat.of().formatHex(buffer.array(), 0, written));
            assertEquals(values[i], VarInt.readLong(buffer));
        }
        // The eight-byte value is valid as a long but too large for an int, so readInt refuses it.
        assertThrows(IllegalArgumentException.class, () -> VarInt.readInt(ByteBuffer.wrap(new byte[]{(byte) 0xc2, 0x19, 0x7c, 0x5e, (byte) 0xff, 0x14, (byte) 0xe8, (byte) 0x8c})));
        // 2^62 is one past the largest value 62 bits can hold, so it has no encoding.
        assertThrows(IllegalArgumentException.class, () -> VarInt.encodedLength(1L << 62));
    }
}
