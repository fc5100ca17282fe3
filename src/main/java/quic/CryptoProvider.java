package quic;

public interface CryptoProvider {

    /**
     * Throws ConnectionError when crypto cannot be created for ctx.
     */
    CipherProvider createCrypto(ConnectionContext ctx)  throws ConnectionError;

    TransportParameters getTimer();
}
