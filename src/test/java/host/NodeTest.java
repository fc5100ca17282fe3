/*
 * Starts Host instances on loopback and checks port choice, dialling by peer id in every
 * NetworkMode, PNS request and reply framing, and refusal of self dials and denied peers. Every
 * node a test starts is kept in a list, so the AfterEach method stops each of them, including ones
 * the test already stopped. The relay and protocol stream tests reuse Node for its echoing
 * converter and its event list.
 */
package host;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ConnectException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import io.lanvirel.core.EventType;
import io.lanvirel.core.Frame;
import io.lanvirel.core.Handshake;
import io.lanvirel.core.HandshakeVerifier;
import io.lanvirel.core.NetworkMode;
import io.lanvirel.core.PeerAddress;
import io.lanvirel.core.PeerStore;
import io.lanvirel.core.ProtocolUtils;
import io.lanvirel.core.Signer;
import quic.ConnectionFactory;
import quic.QuicConnection;
import quic.QuicTransportTest;

class NodeTest {

    /** A node on loopback whose Converter echoes each request's payload under the next id. */
    static final class Node {
        /**
         * Holds the host's events in arrival order. The list is copy-on-write because hosts add
         * from their own threads while tests read.
         */
        final List<EventType> events = new CopyOnWriteArrayList<>();
        final List<Handshake> requests = new CopyOnWriteArrayList<>();
        final Host host;

        /**
         * denied is the single peer id whose connections the host refuses. With null no id
         * matches, since equals(null) is false.
         */
        Node(int port, HandshakeVerifier denied) throws Exception {
            host = new Host(Signer.generate(), port, new Host.Config(new PeerStore(), request -> {
                requests.add(request);
                // Replies with message id plus one and the same payload, so a request with id 7 is
                // answered with id 8.
                return Frame.ofTypeWithData((short) (request.messageId() + 1), request.payload());
            }, id -> id.equals(denied), events::add));
        }

        PeerAddress address() {
            return PeerAddress.of(host.getPeerId(), new InetSocketAddress(InetAddress.getLoopbackAddress(), host.getPort()));
        }
    }

    private final List<Node> nodes = new CopyOnWriteArrayList<>();

    private Node start(int port, HandshakeVerifier denied) throws Exception {
        Node node = new Node(port, denied);
        nodes.add(node);
        return node;
    }

    @AfterEach
    void stop() {
        nodes.forEach(node -> node.host.stop());
    }

    @Test
    void nodesStartOnTheGivenPortOrAFreeOneAndStop() throws Exception {
        // Binding port 0 and closing the socket yields a port that was free a moment ago for node
        // a to claim.
        DatagramSocket probe = new DatagramSocket(0);
        int port = probe.getLocalPort();
        probe.close();
        Node a = start(port, null);
        // b asks for the same port while a holds it, so b must end up on another port instead of
        // failing.
        Node b = start(port, null);
        assertEquals(port, a.host.getPort());
        assertNotEquals(port, b.host.getPort());
        a.host.stop();
        // The socket is released once the receiver thread has left its blocking receive.
        for (int i = 0; ; i++) {
            try {
                new DatagramSocket(port).close();
                break;
            } catch (java.net.BindException stillBound) {
                // Gives up after 100 failed binds, 20 ms apart, which is about two seconds.
                assertTrue(i < 100);
                Thread.sleep(20);
            }
        }
    }

    @Test
    void dialByPeerIdInBothModes() throws Exception {
        Node a = start(0, null);
        Node b = start(0, null);
        for (NetworkMode mode : NetworkMode.values()) {
            QuicConnection connection = ConnectionFactory.connectTo(a.host, mode, b.address());
            assertEquals(b.host.getPeerId(), connection.getPeerId());
            // Pairs a's peer id with b's socket. c reaches b but expects a, so the identity check
            // must reject the connection.
            PeerAddress wrongId = PeerAddress.of(a.host.getPeerId(),
                    new InetSocketAddress(InetAddress.getLoopbackAddress(), b.host.getPort()));
            Host c = start(0, null).host;
            ConnectException wrong = assertThrows(ConnectException.class, () -> ConnectionFactory.connectTo(c, mode, wrongId));
            assertEquals("Invalid PeerId received.", wrong.getMessage());
            // The rejected connection must not remain among c's established connections.
            assertTrue(c.getEndpoint().getEstablishedConnections().isEmpty());
        }
        // The first two of b's events must be incoming connects from a's dials.
        assertEquals(List.of(EventType.INCOMING_CONNECT_EVENT, EventType.INCOMING_CONNECT_EVENT),
                b.events.subList(0, 2));
    }

    /**
     * Opens a stream, writes the request with FIN and waits up to five seconds for the collector
     * to return the whole answer.
     */
    private static byte[] request(QuicConnection connection, byte[] request) throws Exception {
        QuicTransportTest.Collector answer = new QuicTransportTest.Collector();
        connection.openStream(answer, true).write(true, ByteBuffer.wrap(request));
        return answer.done.get(5, TimeUnit.SECONDS);
    }

    @Test
    void pnsRequestsAreAnsweredAndMalformedOnesGet400() throws Exception {
        Node a = start(0, null);
        Node b = start(0, null);
        QuicConnection connection = ConnectionFactory.connectTo(a.host, NetworkMode.pns, b.address());
        // Bytes 0 and 7 carry message id 7, and 3 is the length of "abc", as the checks on the
        // recorded request confirm. The reply carries id 8.
        byte[] answer = request(connection, new byte[]{0, 7, 3, 'a', 'b', 'c'});
        assertArrayEquals(new byte[]{0, 8, 3, 'a', 'b', 'c'}, answer);
        Handshake received = b.requests.get(0);
        assertEquals(a.host.getPeerId(), received.peerId());
        assertEquals(7, received.messageId());
        assertArrayEquals("abc".getBytes(), received.payload());
        // A length beyond the data, then bytes left over.
        for (byte[] malformed : new byte[][]{{0, 7, 4, 'a'}, {0, 7, 1, 'a', 'b'}}) {
            // Both malformed requests get the same three-byte reply, the 400 of the test name.
            assertArrayEquals(new byte[]{1, (byte) 0x90, 0}, request(connection, malformed));
        }
        // The converter ran only for the well-formed request, so malformed ones are answered
        // without reaching it.
        assertEquals(1, b.requests.size());
    }

    @Test
    void selfDialsAndDeniedPeersAreRefused() throws Exception {
        Node a = start(0, null);
        // b denies a's peer id, so a's dial to b fails, and so does a's dial to its own address.
        Node b = start(0, a.host.getPeerId());
        for (NetworkMode mode : NetworkMode.values()) {
            for (Node target : List.of(a, b)) {
                assertThrows(ConnectException.class, () -> ConnectionFactory.connectTo(a.host, mode, target.address()));
            }
        }
    }
}
