package tls;

import tech.kwik.agent15.TlsConstants;

/** The message whose extensions are being parsed. */
public final class ParseContext {

    private final TlsConstants.HandshakeType type;

    ParseContext(TlsConstants.HandshakeType type) {
        this.type = type;
    }
}
