package tls;

/** A TLS extension the project writes itself. */
public interface TlsExtension {

    /** The whole extension: type, length and data. */
    byte[] encode();
}
