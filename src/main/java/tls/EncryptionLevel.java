package tls;

/** The keys a handshake message was protected with: None is the Initial space. */
public enum EncryptionLevel {
    None, Handshake, Application
}
