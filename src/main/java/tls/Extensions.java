package tls;

import java.util.ArrayList;
import java.util.List;

import tech.kwik.agent15.extension.ApplicationLayerProtocolNegotiationExtension;
import tech.kwik.agent15.extension.Extension;

/** Turns the project's extensions into agent15's and back. */
final class Extensions {

    private Extensions() {
    }

    /** A project extension inside a handshake message. ALPN must not go this way: agent15 only
        accepts an ALPN answer of its own class. */
    static final class Adapter extends Extension {

        private final TlsExtension extension;

        Adapter(TlsExtension extension) {
            this.extension = extension;
        }

        @Override
        public byte[] getBytes() {
            return extension.encode();
        }
    }

    static Extension toAgent15(TlsExtension extension) {
        if (extension instanceof AlpnExtension) {
            return ((AlpnExtension) extension).toAgent15();
        }
        return new Adapter(extension);
    }

    /** keepOthers: pass any other extension on as it is (client); else drop it (server, where the
        ClientHello carries key shares, server name and so on). */
    static TlsExtension[] fromAgent15(List<Extension> extensions, boolean keepOthers) {
        List<TlsExtension> result = new ArrayList<>();
        for (Extension extension : extensions) {
            if (extension instanceof Adapter) {
                result.add(((Adapter) extension).extension);
            } else if (extension instanceof ApplicationLayerProtocolNegotiationExtension) {
                result.add(new AlpnExtension(((ApplicationLayerProtocolNegotiationExtension) extension).getProtocols()));
            } else if (keepOthers) {
                result.add(extension::getBytes);
            }
        }
        return result.toArray(new TlsExtension[0]);
    }
}
