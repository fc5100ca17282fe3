package tls;

import tech.kwik.agent15.TlsConstants;

/** The cipher suites a connection may offer. */
public final class CipherSuites {

    public static final TlsConstants.CipherSuite TLS_AES_128_GCM_SHA256 = TlsConstants.CipherSuite.TLS_AES_128_GCM_SHA256;

    private CipherSuites() {
    }
}
