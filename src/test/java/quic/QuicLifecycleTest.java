/*
 * Exercises a QUIC connection's life beyond plain data transfer: closing from either side, idle
 * timeout and pings, connection id issue and retirement, a packet coalesced behind one of a
 * discarded level, loss, congestion window growth, stream resets, and endpoint bookkeeping,
 * probing and shutdown. JUnit makes a new instance for each test, so each test gets fresh loopback
 * sockets and endpoints from the constructor, and stop shuts both endpoints down afterwards. The
 * sockets are TestSockets, which can drop outgoing datagrams and copy every incoming one, and
 * framesReceived opens those copies with one side's 1-RTT read keys to show which frames really
 * crossed the wire.
 */
package quic;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import io.lanvirel.core.NetworkMode;
import quic.QuicConnection.ConnectionState;
import quic.QuicTransportTest.Collector;
import quic.QuicTransportTest.EchoProvider;
import quic.QuicTransportTest.Peer;

class QuicLifecycleTest {

    /**
     * A loopback socket that drops a share of what it sends and keeps a copy of what it receives,
     * also of what it drops on receipt while dropReceived is set.
     */
    static final class TestSocket extends DatagramSocket {
        /**
         * Filled by whichever thread calls receive and read by the test thread, hence the
         * synchronized list.
         */
        final List<byte[]> received = Collections.synchronizedList(new ArrayList<>());
        /**
         * A fixed seed makes the drop decisions repeat for the same order of sends.
         */
        final Random random = new Random(5);
        /**
         * Share of sends to drop, from 0 to 1; at 0 nothing is dropped because nextDouble never
         * returns less than 0.
         */
        volatile double dropShare = 0;
        volatile boolean dropReceived = false;

        TestSocket() throws SocketException {
            super(0, InetAddress.getLoopbackAddress());
        }

        @Override
        public void send(DatagramPacket packet) throws IOException {
            // A datagram goes out only when the draw is at least dropShare, so 0.1 drops about one
            // in ten.
            if (random.nextDouble() >= dropShare) {
                super.send(packet);
            }
        }

        @Override
        public void receive(DatagramPacket packet) throws IOException {
            // Each datagram is copied out before the next receive reuses the packet's buffer. The
            // flag is checked after each datagram is read: while it is set the loop reads again,
            // so the caller only gets a datagram read while the flag is clear.
            do {
                super.receive(packet);
                received.add(Arrays.copyOfRange(packet.getData(), packet.getOffset(), packet.getOffset() + packet.getLength()));
            } while (dropReceived);
        }
    }

    /** The echo server, which keeps every connection it accepts and may give streams other handlers. */
    static final class Acceptor extends EchoProvider {
        /**
         * Every accepted connection in order; accepted() takes them one at a time.
         */
        final BlockingQueue<ConnectionContext> accepted = new LinkedBlockingQueue<>();
        /**
         * When null, streams get EchoProvider's echo handlers; the provider returned below reads
         * this field each time it is called.
         */
        volatile Function<Stream, StreamHandler> handlers;

        Acceptor() {
            super(NetworkMode.lanvirel);
        }

        @Override
        public CipherProvider acceptConnection(ConnectionContext context) throws ProtocolException {
            accepted.add(context);
            return handlers == null ? super.acceptConnection(context) : () -> handlers;
        }
    }

    private final TestSocket serverSocket = new TestSocket();
    private final TestSocket clientSocket = new TestSocket();
    private final Peer server = new Peer(serverSocket);
    private final Peer client = new Peer(clientSocket);
    private final Acceptor acceptor = new Acceptor();

    QuicLifecycleTest() throws Exception {
        server.endpoint.registerProtocolHandler(NetworkMode.lanvirel.name(), acceptor);
        server.endpoint.start();
        client.endpoint.start();
    }

    @AfterEach
    void stop() {
        client.endpoint.shutdown();
        server.endpoint.shutdown();
    }

    private QuicClientConnection dial() throws Exception {
        QuicClientConnection connection = client.dial(NetworkMode.lanvirel, server.id, server.address(), stream -> new Collector());
        connection.connect(10);
        return connection;
    }

    private ConnectionContext accepted() throws InterruptedException {
        // Gives null if nothing was accepted within 5 seconds, and the caller then fails on first
        // use.
        return acceptor.accepted.poll(5, TimeUnit.SECONDS);
    }

    private static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + millis;
        // Polls every 10 ms. The final assert checks once more, so a condition that turns true
        // right at the deadline passes and one that never does fails the test.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static byte[] echo(QuicConnection connection, byte[] payload, int seconds) throws Exception {
        Collector answer = new Collector();
        // Passing true ends the stream after the payload, which makes the echo handler send
        // everything back; the answer completes when the echo's own end arrives.
        connection.openStream(answer, true).write(true, ByteBuffer.wrap(payload));
        return answer.done.get(seconds, TimeUnit.SECONDS);
    }

    /**
     * The frames of the 1-RTT packets a socket received, opened with the read keys of the side
     * that owns the socket; packets those keys do not open are left out.
     */
    static List<Object> framesReceived(TestSocket socket, PacketKeys keys) {
        List<Object> frames = new ArrayList<>();
        // The copy is taken under the synchronized list's lock, so datagrams that arrive during
        // the scan cannot disturb the loop.
        for (byte[] datagram : new ArrayList<>(socket.received)) {
            ByteBuffer packet = ByteBuffer.wrap(datagram);
            // Reads the first byte and the destination connection id, then tries to open the
            // packet as 1-RTT with the given keys.
            byte first = packet.get();
            ByteBuffer b;
            try {
                b = ByteBuffer.wrap(PacketParser.parseApp(packet, PacketParser.readConnectionId(EncryptionLevel.App, packet),
                        first, 0, 1, keys, 0).getPayload());
            } catch (Exception notOpened) {
                continue;
            }
            // Frames are parsed by their type byte until the packet is used up; a frame that fails
            // to parse fails the test through UncheckedIOException instead of being skipped.
            while (b.hasRemaining()) try {
                byte type = b.get();
                frames.add(switch (type) {
                    case 0 -> FrameReader.parsePadding(b);
                    // 0x1e is read like a ping, as a type byte with nothing after it.
                    case 1, 0x1e -> FrameReader.parsePing();
                    case 2 -> FrameReader.parseAck(type, b, 8);
                    case 4 -> FrameReader.parseResetStream(b);
                    case 5 -> FrameReader.parseMaxStreamData(b);
                    case 0x10 -> FrameReader.parseMaxData(b);
                    case 0x11 -> FrameReader.parseRetireConnectionId(b);
                    case 0x12, 0x13 -> FrameReader.parseMaxStreams(type, b);
                    case 0x15 -> FrameReader.parseStopSending(b);
                    case 0x18 -> FrameReader.parseNewConnectionId(b);
                    case 0x19 -> FrameReader.parseStreamDataBlocked(b);
                    case 0x1c, 0x1d -> FrameReader.parseConnectionClose(type, b);
                    // Any type not listed is taken as a stream frame, whose flags sit in its type
                    // byte.
                    default -> FrameReader.parseStreamData(type, b);
                });
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return frames;
    }

    private static boolean closedWith(List<Object> frames, long code) {
        // True if any CONNECTION_CLOSE frame in the list carries the given error code.
        return frames.stream().anyMatch(f -> f instanceof FrameReader.ConnectionCloseFrame c && c.getErrorCode() == code);
    }

    @Test
    void aCloseReachesThePeerAndBothSidesEndClosed() throws Exception {
        QuicClientConnection connection = dial();
        ConnectionContext peer = accepted();
        // Taken while the connection is still open, to decode later what the server received.
        PacketKeys serverKeys = peer.getReadKeys(EncryptionLevel.App);
        AtomicInteger clientCloses = new AtomicInteger();
        AtomicInteger serverCloses = new AtomicInteger();
        connection.setCloseListener(c -> clientCloses.incrementAndGet());
        peer.setCloseListener(c -> serverCloses.incrementAndGet());

        // The close must reach the server as a CONNECTION_CLOSE with code 0x0c and must fire each
        // side's close listener exactly once.
        connection.closeWithError(ProtocolException.ErrorCode.APPLICATION_ERROR);
        waitFor(() -> connection.getState() == ConnectionState.Closed && peer.getState() == ConnectionState.Closed, 3000);
        assertEquals(1, clientCloses.get());
        assertEquals(1, serverCloses.get());
        assertTrue(closedWith(framesReceived(serverSocket, serverKeys), 0x0c));
        // A closed connection hands out no more streams.
        assertThrows(TimeoutException.class, () -> connection.openStream(new Collector(), true));

        // The other way round, without an error.
        QuicClientConnection second = dial();
        ConnectionContext secondPeer = accepted();
        PacketKeys clientKeys = second.getReadKeys(EncryptionLevel.App);
        // Now the server closes without an error, so the client's socket must see a
        // CONNECTION_CLOSE with code 0, opened with the client's keys.
        secondPeer.closeNoError();
        waitFor(() -> second.getState() == ConnectionState.Closed && secondPeer.getState() == ConnectionState.Closed, 3000);
        assertTrue(closedWith(framesReceived(clientSocket, clientKeys), 0));
    }

    @Test
    void overlappingArrivalsAtTheCloseBarrierKeepItsCount() throws Exception {
        ArrivalBarrier barrier = new ArrivalBarrier();
        AtomicInteger runs = new AtomicInteger();
        Thread[] second = new Thread[1];
        // The first call runs this task on the test thread before it returns, which is why
        // second[0] is already set when join is reached.
        barrier.runWhenAllArrived(() -> {
            runs.incrementAndGet();
            // The second arrival comes while the first one's task runs.
            second[0] = new Thread(() -> barrier.runWhenAllArrived(runs::incrementAndGet));
            second[0].start();
            // Keeps this task running until the second thread is blocked on a monitor or has
            // finished, so the second arrival starts before the first one's task ends.
            while (second[0].getState() != Thread.State.BLOCKED && second[0].getState() != Thread.State.TERMINATED) {
                Thread.onSpinWait();
            }
        });
        second[0].join();
        // Arrivals made after the overlap; the total of 3 means the overlapping arrival was
        // counted once, neither lost nor doubled.
        barrier.runWhenAllArrived(runs::incrementAndGet);
        barrier.runWhenAllArrived(runs::incrementAndGet);
        // The 1st, 2nd and 4th arrivals run it.
        assertEquals(3, runs.get());
    }

    @Test
    void aSilentConnectionTimesOutUnlessPinged() throws Exception {
        // silent sends nothing after the handshake, pinged keeps itself alive with pings, and
        // unlimited negotiates no timeout before it connects.
        QuicClientConnection silent = dial();
        ConnectionContext silentPeer = accepted();
        QuicClientConnection pinged = dial();
        ConnectionContext pingedPeer = accepted();
        // Neither side of this one sets an idle timeout.
        QuicClientConnection unlimited = client.dial(NetworkMode.lanvirel, server.id, server.address(), stream -> new Collector());
        unlimited.negotiateIdleTimeout(0, 0);
        unlimited.connect(10);
        // Only the silent connection's packets open with these keys; framesReceived skips the
        // packets of the other two.
        PacketKeys serverKeys = silentPeer.getReadKeys(EncryptionLevel.App);
        pinged.enablePing();

        // Still open after 8 seconds but closed within 4 more, so the idle timeout in force is
        // between 8 and about 12 seconds.
        Thread.sleep(8000);
        assertTrue(silent.isEstablished() && silentPeer.isEstablished());
        waitFor(() -> silent.getState() == ConnectionState.Closed && silentPeer.getState() == ConnectionState.Closed, 4000);
        assertTrue(pinged.isEstablished() && pingedPeer.isEstablished());
        assertTrue(unlimited.isEstablished());
        // The idle close sends nothing: no CONNECTION_CLOSE from the silent client reached the
        // server.
        assertFalse(framesReceived(serverSocket, serverKeys).stream().anyMatch(f -> f instanceof FrameReader.ConnectionCloseFrame));
    }

    @Test
    void connectionIdsAreIssuedRetiredAndRouted() throws Exception {
        QuicClientConnection connection = dial();
        ConnectionContext peer = accepted();
        PacketKeys serverKeys = peer.getReadKeys(EncryptionLevel.App);

        // The client issues ids up to the server's limit of 4 and replaces one the server retires.
        peer.queueFrame(EncryptionLevel.App, QuicFrame.retireConnectionIdFrame(1));
        // Sends the queued RETIRE_CONNECTION_ID; the server then waits until it has seen the
        // client's NEW_CONNECTION_ID with sequence 4.
        peer.signalSender();
        waitFor(() -> newIds(serverSocket, serverKeys).contains(4), 2000);
        // An exact list in arrival order: 4 comes only after 1 is retired, and since newIds keeps
        // repeats, no id was announced twice.
        assertEquals(List.of(1, 2, 3, 4), newIds(serverSocket, serverKeys));

        // The server issues an id and retires its first one: the client moves to the new id.
        Integer id = (Integer) VarInt.randomConnectionId(4);
        // Added to the server endpoint's routing under this connection before the client hears of
        // it, so the client's packets to the new id, its close included, reach this connection.
        server.endpoint.addConnectionId(peer.getSourceConnectionId(), id);
        peer.queueFrame(EncryptionLevel.App, QuicFrame.newConnectionIdFrame(1, 1, id));
        // No signal this time: the echo's own traffic carries the queued frame, and the echo
        // coming back shows the path works across the switch of ids.
        assertArrayEquals(new byte[100], echo(connection, new byte[100], 5));
        assertEquals(id, connection.getDestinationConnectionId());

        // Four more ids than the client allows: it closes with CONNECTION_ID_LIMIT_ERROR.
        for (int sequence = 2; sequence < 6; sequence++) {
            // Sequences 2 to 5 use the sequence numbers themselves as ids and are never added to
            // routing; the client closes before it could use them.
            peer.queueFrame(EncryptionLevel.App, QuicFrame.newConnectionIdFrame(sequence, 1, sequence));
        }
        peer.signalSender();
        // Its close, addressed to the new id, reaches the server.
        waitFor(() -> connection.getState() == ConnectionState.Closed && peer.getState() == ConnectionState.Closed, 3000);
        assertTrue(closedWith(framesReceived(serverSocket, serverKeys), 0x09));
    }

    /**
     * Sequence numbers of every NEW_CONNECTION_ID frame the socket received, in order and with
     * repeats kept.
     */
    private static List<Integer> newIds(TestSocket socket, PacketKeys keys) {
        List<Integer> sequences = new ArrayList<>();
        for (Object frame : framesReceived(socket, keys)) {
            if (frame instanceof FrameReader.NewConnectionIdFrame n) {
                sequences.add(n.getSequenceNumber());
            }
        }
        return sequences;
    }

    @Test
    void aPacketCoalescedAfterOneOfADiscardedLevelIsRead() throws Exception {
        QuicClientConnection connection = dial();
        ConnectionContext peer = accepted();
        // Datagrams recorded after this index are the ones kept from the client below.
        int before = clientSocket.received.size();
        // The client's endpoint stops seeing incoming datagrams, so it misses the server's close,
        // while the socket still records them.
        clientSocket.dropReceived = true;
        peer.closeNoError();
        waitFor(() -> peer.getState() == ConnectionState.Closed, 3000);
        clientSocket.dropReceived = false;
        // Each datagram again, behind an Initial packet, a level the client has discarded.
        try (DatagramSocket sender = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            for (byte[] dropped : new ArrayList<>(clientSocket.received.subList(before, clientSocket.received.size()))) {
                // 1 + 4 + 1 + 4 + 3 + 20 = 33 bytes of Initial packet go before the copied
                // datagram.
                ByteBuffer datagram = ByteBuffer.allocate(33 + dropped.length);
                // Long header with version 1, a 4-byte destination id copied from bytes 1 to 4 of
                // the dropped packet, empty source id and token, a length of 20, and 20 zero
                // bytes.
                datagram.put((byte) 0xc0).putInt(1).put((byte) 4).put(dropped, 1, 4).put(new byte[] {0, 0, 20})
                        .put(new byte[20]).put(dropped);
                // Sent from another local port, so only the contents tie these datagrams to the
                // client's connection.
                sender.send(new DatagramPacket(datagram.array(), datagram.capacity(), client.address()));
            }
        }
        // The client closes only if it skips the Initial packet by its length and reads the
        // server's close that follows it in the same datagram.
        waitFor(() -> connection.getState() == ConnectionState.Closed, 3000);
    }

    @Test
    void handshakeAndTransferSurviveLoss() throws Exception {
        // About one datagram in ten is dropped each way, during the handshake as well as the
        // transfer.
        serverSocket.dropShare = 0.1;
        clientSocket.dropShare = 0.1;
        QuicClientConnection connection = dial();
        byte[] payload = new byte[100_000];
        new Random(3).nextBytes(payload);
        // 100,000 seeded random bytes must come back whole within 20 seconds, so lost packets must
        // be sent again.
        assertArrayEquals(payload, echo(connection, payload, 20));
    }

    @Test
    void aFullCongestionWindowGrowsWhenAPacketIsAcknowledged() {
        // connect is never called; only the congestion accounting is exercised.
        QuicClientConnection connection = client.dial(NetworkMode.lanvirel, server.id, server.address(), stream -> new Collector());
        long now = System.currentTimeMillis();
        OutgoingPacket first = null;
        // Ten 1200-byte packets put 12000 bytes in flight, and a window of 0 left shows that the
        // starting window is exactly 12000.
        for (int number = 0; number < 10; number++) {
            OutgoingPacket packet = new OutgoingPacket(1, EncryptionLevel.App, number, 1, 2, List.of(QuicFrame.ping));
            connection.trackSentPacket(packet, now, 1200);
            first = first == null ? packet : first;
        }
        assertEquals(0, connection.availableWindow());
        // Acking the first packet's 1200 bytes grows the window by the same amount.
        connection.onPacketAcked(new ConnectionIdEntry2(first, now, 1200));
        // 12000 grows to 13200, with 10800 still in flight.
        assertEquals(2400, connection.availableWindow());
    }

    @Test
    void aResetReachesThePeersHandlerWithItsCode() throws Exception {
        CompletableFuture<Stream> dataOnServer = new CompletableFuture<>();
        CompletableFuture<Stream> closedOnServer = new CompletableFuture<>();
        // Set before dialling, so the server's streams on this connection use these handlers
        // instead of echoing.
        acceptor.handlers = stream -> new Collector() {
            @Override
            public void onData(Stream s, ByteBuffer buffer) {
                // Stream 4 is the client's second stream here, and the server aborts it with code
                // 100 as soon as data arrives.
                if (s.getStreamId() == 4) {
                    s.abort(100);
                }
                // Only the first stream's data completes it; later calls have no effect.
                dataOnServer.complete(s);
            }

            @Override
            public void onClosed(Stream s) {
                closedOnServer.complete(s);
            }
        };
        QuicClientConnection connection = dial();
        ConnectionContext peer = accepted();
        PacketKeys serverKeys = peer.getReadKeys(EncryptionLevel.App);
        PacketKeys clientKeys = connection.getReadKeys(EncryptionLevel.App);

        Stream reset = connection.openStream(new Collector(), true);
        // Ten bytes without ending the stream, so it is still open on the server when the reset
        // comes.
        reset.write(false, ByteBuffer.wrap(new byte[10]));
        // Waiting for the data makes sure the server has the stream before the reset reaches it.
        dataOnServer.get(5, TimeUnit.SECONDS);
        reset.reset(7);
        // The reset reaches the server's handler as onClosed on stream 0, and the RESET_STREAM
        // seen on the wire carries code 7.
        assertEquals(0, closedOnServer.get(5, TimeUnit.SECONDS).getStreamId());
        assertTrue(framesReceived(serverSocket, serverKeys).stream()
                .anyMatch(f -> f instanceof FrameReader.ResetStreamFrame r && r.getErrorCode() == 7));

        // The server aborts the second stream as soon as data comes.
        Collector answer = new Collector();
        connection.openStream(answer, true).write(false, ByteBuffer.wrap(new byte[10]));
        // The server's abort ends the client's stream through onClosed, which completes the
        // Collector's future exceptionally, and the client's socket sees RESET_STREAM with code
        // 100.
        waitFor(answer.done::isCompletedExceptionally, 5000);
        assertTrue(framesReceived(clientSocket, clientKeys).stream()
                .anyMatch(f -> f instanceof FrameReader.ResetStreamFrame r && r.getErrorCode() == 100));
    }

    @Test
    void theEndpointKnowsItsConnectionsProbesAndShutsDown() throws Exception {
        QuicClientConnection connection = dial();
        ConnectionContext peer = accepted();
        // Each endpoint lists exactly the one connection; the server finds it under the client's
        // id and finds nothing under its own.
        assertEquals(Set.of(connection), client.endpoint.getEstablishedConnections());
        assertEquals(Set.of(peer), server.endpoint.getServerConnections());
        assertEquals(Set.of(peer), server.endpoint.getConnectionsFor(client.id));
        assertEquals(Set.of(), server.endpoint.getConnectionsFor(server.id));

        // A probed address that answers ends the probing early; a second probe of it returns at once.
        try (DatagramSocket answering = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            // If no probe arrives within 5 seconds, receive throws and the test fails.
            answering.setSoTimeout(5000);
            CompletableFuture<Long> probing = CompletableFuture.supplyAsync(() -> {
                long start = System.currentTimeMillis();
                // Runs on another thread because the call returns only once the address answers or
                // the deadline 5 seconds on is reached.
                client.endpoint.probeAddress(InetAddress.getLoopbackAddress(), answering.getLocalPort(), start + 5000);
                return System.currentTimeMillis() - start;
            });
            DatagramPacket probe = new DatagramPacket(new byte[100], 100);
            answering.receive(probe);
            // Each probe datagram is 64 bytes.
            assertEquals(64, probe.getLength());
            long start = System.currentTimeMillis();
            // A second probe of the same address, made while the first still waits, must return
            // within 100 ms.
            client.endpoint.probeAddress(InetAddress.getLoopbackAddress(), answering.getLocalPort(), start + 5000);
            assertTrue(System.currentTimeMillis() - start < 100);
            // One byte from the probed address counts as an answer and ends the first probe well
            // before its deadline.
            answering.send(new DatagramPacket(new byte[1], 1, client.address()));
            assertTrue(probing.get(5, TimeUnit.SECONDS) < 2000);
        }

        // Shutdown closes the connection and the socket before it returns and forgets the
        // connection. The server drops its side within 3 seconds, well under the idle timeout seen
        // in aSilentConnectionTimesOutUnlessPinged. stop then calls shutdown a second time, and
        // that call must not fail.
        client.endpoint.shutdown();
        assertEquals(ConnectionState.Closed, connection.getState());
        assertTrue(clientSocket.isClosed());
        assertEquals(Set.of(), client.endpoint.getEstablishedConnections());
        waitFor(() -> server.endpoint.getServerConnections().isEmpty(), 3000);
    }
}
