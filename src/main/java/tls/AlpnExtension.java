/*
 * Keeps the ALPN protocols as an array and builds agent15's ALPN extension from them both to
 * encode and to hand to agent15, so the bytes and the agent15 form always come from the same list.
 */
package tls;

import java.util.List;

import tech.kwik.agent15.extension.ApplicationLayerProtocolNegotiationExtension;

/** The application protocols offered (client) or chosen (server). */
public final class AlpnExtension implements TlsExtension {

    private final String[] protocols;

    AlpnExtension(List<String> protocols) {
        this.protocols = protocols.toArray(new String[0]);
    }

    public static AlpnExtension create(String protocol) {
        return new AlpnExtension(List.of(protocol));
    }

    public String[] getProtocols() {
        return protocols;
    }

    @Override
    public byte[] encode() {
        return toAgent15().getBytes();
    }

    /**
     * Extensions.toAgent15 sends ALPN this way instead of through its adapter.
     */
    ApplicationLayerProtocolNegotiationExtension toAgent15() {
        return new ApplicationLayerProtocolNegotiationExtension(List.of(protocols));
    }
}
