package tls;

/** No keys to read a packet of the given level. */
public class ConnectionException extends Exception {
    public ConnectionException(String message) {
        super(message);
    }
}
