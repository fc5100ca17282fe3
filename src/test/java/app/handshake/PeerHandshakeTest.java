/*
 * Checks the signed peer handshake. A list of addresses that share one peer id is serialized with
 * the signer's key and stripped of its varint length prefix. It is then parsed back against a peer
 * id, which must belong to the signer or parsing fails. A second test covers the inputs that
 * serialize refuses outright.
 */
package app.handshake;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;

import org.junit.jupiter.api.Test;

import io.lanvirel.core.HandshakeVerifier;
import io.lanvirel.core.PeerAddress;
import io.lanvirel.core.PeerAddressList;
import io.lanvirel.core.ProtocolUtils;
import io.lanvirel.core.Signer;

class PeerHandshakeTest {

    /**
     * Encodes the signer's raw public key and decodes it again. The result is the verifier that
     * stands for the signer's peer id, both in PeerAddress and in parse.
     */
    private static HandshakeVerifier idOf(Signer signer) throws Exception {
        return HandshakeVerifier.decodeKey(HandshakeVerifier.encodeKey(signer.getRawPublicKey()));
    }

    /**
     * Reads a varint length at the buffer's position, then exactly that many bytes, leaving the
     * position after the body. A buffer shorter than the length makes get throw
     * BufferUnderflowException.
     */
    private static byte[] withoutLengthPrefix(ByteBuffer buffer) {
        int length = ProtocolUtils.readVarint(buffer);
        byte[] data = new byte[length];
        buffer.get(data);
        return data;
    }

    @Test
    void signedAddressesRoundTripAndOnlyTheirOwnerVerifies() throws Exception {
        Signer signer = Signer.generate();
        HandshakeVerifier id = idOf(signer);
        PeerAddressList addresses = new PeerAddressList();
        addresses.add(PeerAddress.of(id, new InetSocketAddress(InetAddress.getLoopbackAddress(), 4001)));
        // The second address uses IPv6 loopback and port 65535, the top of the port range, so both
        // address families and the largest port must survive the round trip.
        addresses.add(PeerAddress.of(id, new InetSocketAddress(InetAddress.getByName("::1"), 65535)));
        for (PeerHandshake.HandshakeType type : PeerHandshake.HandshakeType.values()) {
            byte[] data = withoutLengthPrefix(PeerHandshake.serialize(signer, type, addresses));
            // The parsed handshake must equal a freshly built one, so the type and the whole
            // address list come back unchanged.
            assertEquals(new PeerHandshake(type, addresses), PeerHandshake.parse(id, data));
            // The verifier comes from a fresh key pair, so the same bytes must fail with
            // GeneralSecurityException instead of parsing to a handshake.
            HandshakeVerifier other = idOf(Signer.generate());
            assertThrows(GeneralSecurityException.class, () -> PeerHandshake.parse(other, data));
        }
    }

    @Test
    void mixedKeysAndMoreThan127AddressesAreRefused() throws Exception {
        Signer signer = Signer.generate();
        InetSocketAddress socketAddress = new InetSocketAddress(InetAddress.getLoopbackAddress(), 4001);
        PeerAddressList mixed = new PeerAddressList();
        mixed.add(PeerAddress.of(idOf(signer), socketAddress));
        // This entry has the same socket address but a second key. A list whose entries name
        // different peer ids is refused with IllegalArgumentException.
        mixed.add(PeerAddress.of(idOf(Signer.generate()), socketAddress));
        assertThrows(IllegalArgumentException.class,
                () -> PeerHandshake.serialize(signer, PeerHandshake.HandshakeType.SYNC, mixed));
        PeerAddressList many = new PeerAddressList();
        // The list holds 128 entries, one more than the 127 the test name allows. All of them use
        // the signer's own id, so only the count can cause the refusal.
        for (int i = 0; i < 128; i++) {
            many.add(PeerAddress.of(idOf(signer), socketAddress));
        }
        assertThrows(IllegalArgumentException.class,
                () -> PeerHandshake.serialize(signer, PeerHandshake.HandshakeType.CONNECT, many));
    }
}
