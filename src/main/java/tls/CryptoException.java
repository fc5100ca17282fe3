package tls;

/** A TLS alert that ends the handshake (QUIC CRYPTO_ERROR is 0x100 + alert). */
public class CryptoException extends Exception {

    private final int alert;

    public CryptoException(String message, int alert) {
        super(message);
        this.alert = alert;
    }

    public int getAlert() {
        return alert;
    }
}
