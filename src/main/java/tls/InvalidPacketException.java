package tls;

/** The handshake could not be started. */
public class InvalidPacketException extends Exception {
    public InvalidPacketException(String message) {
        super(message);
    }
}
