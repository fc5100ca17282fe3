/*
 * Computes a CRC32 over a whole byte array and converts the result to and from an 8-byte form via
 * VarInt; fromBytes rejects any other length.
 */
package io.lanvirel.core;

import quic.VarInt;

import java.util.zip.CRC32;

public interface Checksum {

    static long crc32(byte[] data) {
        CRC32 checksum = new CRC32();
        checksum.update(data);
        return checksum.getValue();
    }

    static byte[] toBytes(long value) {
        return VarInt.encodeFixed(value, Long.BYTES);
    }

    static long fromBytes(byte[] checksumBytes) {
        ProtocolUtils.require(checksumBytes.length == Long.BYTES, "Invalid data");
        return VarInt.decodeFixed(checksumBytes);
    }
}
