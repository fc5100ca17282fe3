/*
 * Runs hosts with and without a RelayHopHandler on RELAY_HOP and checks relay reservations made
 * through RelayReservations. The cases are a single reserve, refusal by a node without the hop,
 * the hop's status replies to bad requests, reserving from stored peers up to a limit, and a
 * bounded run when a stored peer is down. Every started node is kept so the AfterEach method stops
 * them all.
 */
package host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import io.lanvirel.core.EventType;
import io.lanvirel.core.PeerAddress;
import io.lanvirel.core.Protocol;
import net.renvanix.RelayHopHandler;
import net.renvanix.RelayReservations;
import io.lanvirel.core.NetworkMode;
import io.lanvirel.core.ProtocolUtils;
import quic.ConnectionFactory;
import quic.ConnectionListener;
import quic.QuicConnection;
import tech.welvirix.proto.Circuit$HopMessage;
import tech.welvirix.proto.RelayStatus;
import java.util.concurrent.TimeUnit;

class RelayTest {

    private final List<NodeTest.Node> nodes = new CopyOnWriteArrayList<>();

    /**
     * hop decides whether the node serves RELAY_HOP with a new RelayHopHandler. Without it the
     * node has no handler for that protocol.
     */
    private NodeTest.Node start(boolean hop) throws Exception {
        NodeTest.Node node = new NodeTest.Node(0, null);
        if (hop) {
            node.host.getRouterConfig().put(Protocol.RELAY_HOP, new RelayHopHandler());
        }
        nodes.add(node);
        return node;
    }

    @AfterEach
    void stop() {
        nodes.forEach(node -> node.host.stop());
    }

    /**
     * Polls every 20 ms for at most 250 rounds, about five seconds, then asserts the condition, so
     * a timeout fails the test.
     */
    private static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    void aReservationIsListedUntilTheHopStops() throws Exception {
        NodeTest.Node a = start(false);
        NodeTest.Node b = start(true);
        RelayReservations.reserve(a.host, b.address());
        assertEquals(List.of(b.host.getPeerId()),
                RelayReservations.listReservations(a.host).stream().map(PeerAddress::getPeerId).toList());
        // a records one event for the reservation just made, while b records an incoming connect.
        assertEquals(List.of(EventType.OUTGOING_RESERVE_EVENT), a.events);
        assertEquals(EventType.INCOMING_CONNECT_EVENT, b.events.get(0));
        b.host.stop();
        // Stopping the hop must drop the reservation and add a second event on a.
        await(() -> RelayReservations.listReservations(a.host).isEmpty() && a.events.size() == 2);
        // The second event has the same type as the first.
        assertEquals(EventType.OUTGOING_RESERVE_EVENT, a.events.get(1));
    }

    @Test
    void aNodeWithoutTheHopProtocolRefusesReservations() throws Exception {
        NodeTest.Node a = start(false);
        NodeTest.Node b = start(false);
        // b has no RELAY_HOP handler, so the reservation attempt fails with some exception.
        assertThrows(Exception.class, () -> RelayReservations.reserve(a.host, b.address()));
        assertTrue(RelayReservations.listReservations(a.host).isEmpty());
        // The connection opened for the failed attempt is closed afterwards, possibly after a
        // delay, hence the polling.
        await(() -> a.host.getEndpoint().getEstablishedConnections().isEmpty());
        assertTrue(a.events.isEmpty());
    }

    @Test
    void theHopNamesWhatIsWrongWithABadRequest() throws Exception {
        NodeTest.Node a = start(false);
        NodeTest.Node b = start(true);
        QuicConnection connection = ConnectionFactory.connectTo(a.host, NetworkMode.lanvirel, b.address());
        // The requests are a well-formed CONNECT message, which a reservation stream does not
        // expect, and a single 0xff byte that does not parse as a HopMessage.
        byte[][] requests = {Circuit$HopMessage.newBuilder().setType(Circuit$HopMessage.Type.CONNECT).build().toByteArray(),
                {(byte) 0xff}};
        for (int i = 0; i < requests.length; i++) {
            ProtocolStreamsTest.Listener listener = new ProtocolStreamsTest.Listener();
            ByteBuffer[] lines = ProtocolUtils.encodeAll(Protocol.NEGOTIATION, Protocol.RELAY_HOP);
            // Sends the two negotiation lines, then the request with its length prefix, all ended
            // with FIN.
            ConnectionListener.openStream(connection, listener)
                    .write(true, lines[0], lines[1], ProtocolUtils.encodeLengthPrefixed(requests[i]));
            // The hop ends the stream normally after its status reply.
            assertEquals("connected", listener.end.get(5, TimeUnit.SECONDS));
            // The first message from the hop names the error: UNEXPECTED_MESSAGE for the CONNECT
            // message and MALFORMED_MESSAGE for the unparsable byte.
            assertEquals(i == 0 ? RelayStatus.UNEXPECTED_MESSAGE : RelayStatus.MALFORMED_MESSAGE,
                    Circuit$HopMessage.parseFrom(listener.datagramBytes.get(0)).getStatus());
        }
    }

    @Test
    void reservationsFromKnownPeersStopAtTheLimit() throws Exception {
        NodeTest.Node a = start(false);
        for (int i = 0; i < 3; i++) {
            // Three hops are started and added to a's peer store.
            a.host.getConfig().getPeerStore().add(start(true).address());
        }
        // Limit 2 stops after two reservations even though three hops are known.
        RelayReservations.reserveFromPeers(a.host, 2, 10);
        assertEquals(2, RelayReservations.listReservations(a.host).size());
        // The peers already reserved are skipped and count toward the limit.
        RelayReservations.reserveFromPeers(a.host, 3, 10);
        assertEquals(3, RelayReservations.listReservations(a.host).size());
        // There is one event per reservation: two from the first call and one from the second.
        assertEquals(3, a.events.size());
    }

    @Test
    void reservingFromPeersThatAreDownEndsWithinTheTimeout() throws Exception {
        NodeTest.Node a = start(false);
        NodeTest.Node down = start(true);
        // The down hop is added first and then stopped, so its address stays in the store but
        // nothing answers.
        a.host.getConfig().getPeerStore().add(down.address());
        down.host.stop();
        // A live hop after the down one: the task must not reach it once its time is up.
        a.host.getConfig().getPeerStore().add(start(true).address());
        long begin = System.currentTimeMillis();
        // With limit 2 and a last argument of 1, the call must return in under 2000 ms even though
        // the first stored peer does not answer.
        RelayReservations.reserveFromPeers(a.host, 2, 1);
        assertTrue(System.currentTimeMillis() - begin < 2000);
        // The dial to the down hop would have timed out after 5 s.
        Thread.sleep(7000 - (System.currentTimeMillis() - begin));
        // Seven seconds after the start, a holds no reservation and has no events, so neither hop
        // was reserved late.
        assertTrue(RelayReservations.listReservations(a.host).isEmpty());
        assertTrue(a.events.isEmpty());
    }
}
