/*
 * Base of the client and server engines: each subclass supplies its engine, and every
 * traffic-secret getter forwards to it, so a getter returns whatever the engine has derived by
 * that point in the handshake.
 */
package tls;

import tech.kwik.agent15.engine.TlsEngine;
import tech.kwik.agent15.engine.TrafficSecrets;

/** A handshake engine: it takes the parsed messages and holds the traffic secrets. */
public abstract class Secrets implements TrafficSecrets {

    /**
     * Package-private, so only engines in this package can extend it.
     */
    Secrets() {
    }

    abstract TlsEngine engine();

    @Override
    public byte[] getClientEarlyTrafficSecret() {
        return engine().getClientEarlyTrafficSecret();
    }

    @Override
    public byte[] getClientHandshakeTrafficSecret() {
        return engine().getClientHandshakeTrafficSecret();
    }

    @Override
    public byte[] getServerHandshakeTrafficSecret() {
        return engine().getServerHandshakeTrafficSecret();
    }

    @Override
    public byte[] getClientApplicationTrafficSecret() {
        return engine().getClientApplicationTrafficSecret();
    }

    @Override
    public byte[] getServerApplicationTrafficSecret() {
        return engine().getServerApplicationTrafficSecret();
    }
}
