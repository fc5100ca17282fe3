package quic;

public interface Versions {

    static byte[] encodeInt(int code) {
        return FrameCodec.toBytes(code, 4);
    }
    static boolean isVersion2(int version) {
        return version == 1889161412;

    }

}
