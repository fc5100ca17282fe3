/*
 * Encodes versions as fixed 4-byte values and tests one exact version code.
 */
package quic;

public interface Versions {

    static byte[] encodeInt(int code) {
        return VarInt.encodeFixed(code, 4);
    }
    static boolean isVersion2(int version) {
        return version == 1889161412;

    }

}
