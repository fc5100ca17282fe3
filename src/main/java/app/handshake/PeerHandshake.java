package app.handshake;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import base.ExtensionBase;
import util.HashUtil;
import util.ObjectFormatter;

import io.lanvirel.core.ProtocolUtils;
import io.lanvirel.core.Signer;
import io.lanvirel.core.HandshakeVerifier;
import io.lanvirel.core.PeerAddress;
import io.lanvirel.core.PeerAddressList;

/**
 * Represents a Handshake message
 */
public final class PeerHandshake extends ExtensionBase {

    /**
     * Type of the Handshake message
     */
    public enum HandshakeType {

        CONNECT,

        SYNC;

        /**
         * An unknown type byte throws, so parse rejects such messages. These codes must match
         * toByte.
         */
        static HandshakeType fromByte(final byte type) {
            switch (type) {
                case 0:
                    return CONNECT;
                case 1:
                    return SYNC;
                default:
                    throw new IllegalStateException();
            }
        }

        static byte toByte(final HandshakeType type) {
            switch (type) {
                case CONNECT:
                    return 0;
                case SYNC:
                    return 1;
                default:
                    throw new IllegalStateException();
            }
        }
    }

    private final HandshakeType type;
    private final PeerAddressList peerAddresses;

    /**
     * New Handshake message
     *
     * @param type          Type of the Handshake message
     * @param peerAddresses peer-addresses carried by the message (at most 127)
     */
    public PeerHandshake(final HandshakeType type, final PeerAddressList peerAddresses) {
        // The count is stored in one signed byte, and 127 is the largest value that stays
        // non-negative.
        ProtocolUtils.require(peerAddresses.size() <= Byte.MAX_VALUE, "to many peeraddrs");
        this.type = type;
        this.peerAddresses = peerAddresses;
    }

    private boolean equalsImpl(final Object obj) {
        if (obj == null) {
            return false;
        }
        if (PeerHandshake.class != obj.getClass()) {
            return false;
        }
        return Arrays.equals(getHashFields(), ((PeerHandshake) obj).getHashFields());
    }

    private Object[] getHashFields() {
        return new Object[] { this.type, this.peerAddresses };
    }

    /**
     * Serializes a Handshake message into a ByteBuffer which has a size-prefix (varint)
     *
     * @param signer        signs the serialized peer-addresses
     * @param type          Type of the Handshake message
     * @param peerAddresses peer-addresses to serialize
     * @return ByteBuffer in Read-mode (rewound)
     * @throws GeneralSecurityException thrown when signing failed
     */
    public static ByteBuffer serialize(final Signer signer, final HandshakeType type, final PeerAddressList peerAddresses) throws GeneralSecurityException {
        ProtocolUtils.require(peerAddresses.size() <= Byte.MAX_VALUE, "to many peeraddrs");

        final Set<Object> peerIds = new HashSet<>(); // all addresses must share at most one key
        final List<byte[]> serialized = new ArrayList<>(peerAddresses.size());
        byte[] addrSigContent = ProtocolUtils.EMPTY_BYTES;
        // The 2 covers the type byte and the count byte. len is the body only, and its own varint
        // prefix is added at allocation. For example, addresses of 10 and 20 bytes with a 32-byte
        // signature give 2 + 11 + 21 + 33 = 67, so the buffer is 67 + varintLength(67).
        int len = 2;
        for (final PeerAddress addr : peerAddresses) {
            peerIds.add(addr.getPeerId());
            final byte[] addrBytes = addr.getBytes();
            serialized.add(addrBytes);
            // The signature covers the bare address bytes concatenated in list order, without their
            // length prefixes. parse rebuilds the same content, so both sides must keep this
            // layout.
            addrSigContent = ProtocolUtils.concatBytes(addrSigContent, addrBytes);
            len += ProtocolUtils.varintLength(addrBytes.length) + addrBytes.length;
        }
        // An empty list has no keys and passes, so the signature is then made over empty content.
        ProtocolUtils.require(peerIds.size() <= 1, "Invalid usage");
        final byte[] sig = signer.sign(addrSigContent);
        len += ProtocolUtils.varintLength(sig.length) + sig.length;
        final ByteBuffer bb = ByteBuffer.allocate(len + ProtocolUtils.varintLength(len));
        ProtocolUtils.writeVarint(bb, len); // add length
        bb.put(HandshakeType.toByte(type));
        // This cast relies on the 127 limit checked above.
        bb.put((byte) peerAddresses.size());

        for (final byte[] b : serialized) {
            ProtocolUtils.writeVarint(bb, b.length);
            bb.put(b);
        }
        ProtocolUtils.writeVarint(bb, sig.length);
        bb.put(sig);
        // This confirms that the precomputed len matched what was written.
        ProtocolUtils.require(!bb.hasRemaining(), "Still data to write");
        bb.rewind(); // in Read-mode

        return bb;
    }

    /**
     * Deserializes a byte-array (without the size-prefix) into a Handshake message object
     *
     * @param verifier verifies the signature over the peer-addresses
     * @param data     byte-array with the serialized Handshake message
     * @return deserialized PeerHandshake
     * @throws GeneralSecurityException thrown when verification failed
     */
    public static PeerHandshake parse(final HandshakeVerifier verifier, final byte[] data) throws GeneralSecurityException {
        final ByteBuffer bb = ByteBuffer.wrap(data);

        // data starts at the type byte, because the size prefix has already been stripped.
        final HandshakeType type = HandshakeType.fromByte(bb.get());
        
        final byte nrAddrs = bb.get();
        final PeerAddressList peerAddresses = new PeerAddressList(nrAddrs);
        byte[] addrSigContent = ProtocolUtils.EMPTY_BYTES;
        for (int i = 0; i<nrAddrs; i++) {
            byte[] b = readLengthPrefixed(bb);
            addrSigContent = ProtocolUtils.concatBytes(addrSigContent, b);
            peerAddresses.add(PeerAddress.parse(verifier, b));
        }
        byte[] sig = readLengthPrefixed(bb);
        // The signature is checked only after every address has been read, over the same
        // concatenation that serialize used.
        verifier.verify(addrSigContent, sig);
        // Trailing bytes after the signature are rejected.
        ProtocolUtils.require(!bb.hasRemaining(), "still data available");
        
        // The constructor checks the 127-address limit again.
        return new PeerHandshake(type, peerAddresses);
    }

    private static byte[] readLengthPrefixed(final ByteBuffer bb) {
        final int length = ProtocolUtils.readVarint(bb);
        // Lengths are bounded by the remaining bytes so that bb.get cannot run past the end.
        ProtocolUtils.require(length >= 0 && length <= bb.remaining(), "invalid length");
        final byte[] b = new byte[length];
        bb.get(b);
        return b;
    }

    @Override
    public final boolean equals(final Object obj) {
        return equalsImpl(obj);
    }

    @Override
    public final int hashCode() {
        // The class takes part in the hash, matching the exact-class check in equalsImpl.
        return HashUtil.hash(PeerHandshake.class, getHashFields());
    }

    public PeerAddressList getPeerAddresses() {
        return peerAddresses;
    }

    public HandshakeType getType() {
        return type;
    }

    @Override
    public final String toString() {
        return ObjectFormatter.format(getHashFields(), PeerHandshake.class, "type;peerAddresses");
    }
}
