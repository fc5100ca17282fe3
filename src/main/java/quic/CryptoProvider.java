package quic;

public interface CryptoProvider {

    /**
     * Throws ProtocolException when the connection is refused.
     */
    CipherProvider acceptConnection(ConnectionContext ctx)  throws ProtocolException;

    TransportParameters getTransportParameters();
}
