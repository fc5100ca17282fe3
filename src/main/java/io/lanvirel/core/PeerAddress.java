/*
 * Pairs a peer id with an IP address and port, and writes and reads the address and port as bytes
 * without the id. Equality, hashing and text form share one fields array, so the same address
 * under another peer id is a different value.
 */
package io.lanvirel.core;

import androidx.annotation.NonNull;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.Arrays;

import base.ExtensionBase;
import util.HashUtil;
import util.ObjectFormatter;

/**
 * An address a peer can be reached at, with the peer's id.
 */
public final class PeerAddress extends ExtensionBase {

    private final HandshakeVerifier peerId;
    private final InetAddress address;
    private final int port;

    private PeerAddress(HandshakeVerifier peerId, InetAddress address, int port) {
        this.peerId = peerId;
        this.address = address;
        this.port = port;
    }

    @NonNull
    public static PeerAddress of(@NonNull HandshakeVerifier peerId, @NonNull InetSocketAddress address) {
        return new PeerAddress(peerId, address.getAddress(), address.getPort());
    }

    /**
     * Reads what {@link #getBytes()} writes: 4 or 16 address bytes, then the port in 2 bytes.
     */
    @NonNull
    public static PeerAddress parse(@NonNull HandshakeVerifier peerId, @NonNull byte[] bytes) {
        // Six bytes are an IPv4 address and its port (4 + 2), eighteen an IPv6 address and its
        // port (16 + 2); any other length is refused.
        ProtocolUtils.require(bytes.length == 6 || bytes.length == 18, "invalid address length");
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        // Every byte but the last two is the address.
        byte[] address = new byte[bytes.length - 2];
        buffer.get(address);
        try {
            // The mask reads the port as unsigned: bytes 0xFFFF give 65535, not -1.
            return new PeerAddress(peerId, InetAddress.getByAddress(address), buffer.getShort() & 0xffff);
        } catch (UnknownHostException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @NonNull
    public HandshakeVerifier getPeerId() {
        return peerId;
    }

    @NonNull
    public byte[] getAddressBytes() {
        return address.getAddress();
    }

    public int getPort() {
        return port;
    }

    /**
     * The address bytes followed by the port, big-endian; the peer id is not included.
     */
    @NonNull
    public byte[] getBytes() {
        byte[] addressBytes = address.getAddress();
        // The cast keeps the port's low 16 bits, so 8080 is written as 0x1F 0x90.
        return ByteBuffer.allocate(addressBytes.length + 2).put(addressBytes).putShort((short) port).array();
    }

    private Object[] fields() {
        return new Object[]{peerId, address, port};
    }

    @Override
    public boolean equals(Object o) {
        // Peer ids match when their encoded keys do, and addresses match by their IP bytes.
        return o != null && o.getClass() == PeerAddress.class && Arrays.equals(fields(), ((PeerAddress) o).fields());
    }

    @Override
    public int hashCode() {
        return HashUtil.hash(PeerAddress.class, fields());
    }

    @NonNull
    @Override
    public String toString() {
        return ObjectFormatter.format(fields(), PeerAddress.class, "peerId;address;port");
    }
}
