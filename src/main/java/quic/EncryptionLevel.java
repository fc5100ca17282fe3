/*
 * allLevels returns one cached array, which every caller shares.
 */
package quic;

public enum EncryptionLevel {
    Initial, Handshake, App;

    private static final EncryptionLevel[] LEVELS = values();

    public static EncryptionLevel[] allLevels() {
        return LEVELS;
    }
}
