package quic;

public interface CryptoProvider {

    /**
     * Throws ProtocolException when crypto cannot be created for ctx.
     */
    CipherProvider createCrypto(ConnectionContext ctx)  throws ProtocolException;

    TransportParameters getTimer();
}
