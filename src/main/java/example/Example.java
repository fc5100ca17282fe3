/*
 * Starts two nodes on loopback and drives them from node a. It sends a pns request that b's
 * converter answers, then a RESERVE on a hop stream that b's RelayHopHandler answers. It then
 * places a reservation through RelayReservations, stores and resolves text in an in-memory
 * Storage, and stops both endpoints.
 */
package example;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import host.Host;
import io.lanvirel.core.ConnectionIdEntry;
import io.lanvirel.core.Frame;
import io.lanvirel.core.NetworkMode;
import io.lanvirel.core.PeerAddress;
import io.lanvirel.core.PeerStore;
import io.lanvirel.core.Protocol;
import io.lanvirel.core.ProtocolUtils;
import io.lanvirel.core.Signer;
import io.lanvirel.core.Storage;
import net.renvanix.RelayHopHandler;
import net.renvanix.RelayReservations;
import quic.ConnectionFactory;
import quic.ConnectionListener;
import quic.QuicConnection;
import quic.Stream;
import quic.StreamHandler;
import tech.welvirix.proto.Circuit$HopMessage;

/**
 * Two nodes on loopback: a pns request and its answer, a protocol stream, a relay reservation,
 * and content added to a store and resolved again.
 */
public final class Example {

    public static void main(String[] args) throws Exception {
        // Node a's converter answers every pns request with a bare type 404 frame; it denies no
        // peer and prints its events.
        Host a = new Host(Signer.generate(), 4001, new Host.Config(new PeerStore(),
                request -> Frame.ofType((short) 404), id -> false, event -> System.out.println("a: " + event)));
        // Node b answers with a frame built from the request's id and "hello " followed by the
        // payload, so the request below should come back as hello world.
        Host b = new Host(Signer.generate(), 4002, new Host.Config(new PeerStore(),
                request -> Frame.ofTypeWithData(request.messageId(), ("hello " + new String(request.payload())).getBytes()),
                id -> false, event -> System.out.println("b: " + event)));
        // Uses the port b's socket actually holds, since the node falls back to a free port when
        // 4002 is busy.
        PeerAddress bAddress = PeerAddress.of(b.getPeerId(), new InetSocketAddress(InetAddress.getLoopbackAddress(), b.getPort()));

        // pns: [short id][varint length][payload] out, [short type][varint length][data] back.
        QuicConnection pns = ConnectionFactory.connectTo(a, NetworkMode.pns, bAddress);
        CompletableFuture<ByteBuffer> answer = new CompletableFuture<>();
        Stream request = pns.openStream(new StreamHandler() {
            public void onData(Stream stream, ByteBuffer data) {
                // Copies the remaining bytes into a buffer the future owns and flips it for
                // reading; only the first data event counts, because later calls to complete
                // change nothing.
                answer.complete(ByteBuffer.allocate(data.remaining()).put(data).flip());
            }

            public void onFinished(Stream stream) {
            }

            public void onClosed(Stream stream) {
                // Closing the stream before data arrives fails the wait below instead of leaving
                // it to time out.
                answer.completeExceptionally(new IllegalStateException("stream closed"));
            }

            public boolean isBlocking() {
                return true;
            }
        }, true);
        // Eight bytes hold the short id 1, the varint length 5 and the five bytes of world, which
        // leaves one byte for the varint.
        ByteBuffer message = ByteBuffer.allocate(8).putShort((short) 1);
        ProtocolUtils.writeVarint(message, 5);
        // The flip sets the limit to the written end, so only the message is sent.
        request.write(true, message.put("world".getBytes()).flip());
        // Waits at most five seconds; get throws a TimeoutException when no answer comes.
        ByteBuffer response = answer.get(5, TimeUnit.SECONDS);
        // Reads in the answer's order: the type first, then the varint length that sizes the data
        // array.
        short type = response.getShort();
        byte[] data = new byte[ProtocolUtils.readVarint(response)];
        response.get(data);
        System.out.println("pns answer " + type + ": " + new String(data));

        // A protocol stream over lanvirel: the negotiation line, the hop protocol's line, a RESERVE.
        b.getRouterConfig().put(Protocol.RELAY_HOP, new RelayHopHandler());
        QuicConnection lanvirel = ConnectionFactory.connectTo(a, NetworkMode.lanvirel, bAddress);
        CompletableFuture<byte[]> status = new CompletableFuture<>();
        ConnectionListener.openStream(lanvirel, new ConnectionListener() {
            public void onError(Throwable error) {
                status.completeExceptionally(error);
            }

            // A finish without any message leaves the status future waiting until the five-second
            // timeout below.
            public void onFinished(Stream stream) {
            }

            public void onClosed(Stream stream) {
                status.completeExceptionally(new IllegalStateException("stream closed"));
            }

            public void onMessage(Stream stream, byte[] bytes) {
                // The first message the stream delivers is taken as the hop's answer.
                status.complete(bytes);
            }
        }).write(true, ProtocolUtils.encodeAllWithProto(Circuit$HopMessage.newBuilder()
                .setType(Circuit$HopMessage.Type.RESERVE).build(), Protocol.NEGOTIATION, Protocol.RELAY_HOP));
        // For a RESERVE, RelayHopHandler answers STATUS OK, so OK is expected here.
        System.out.println("hop answers " + Circuit$HopMessage.parseFrom(status.get(5, TimeUnit.SECONDS)).getStatus());

        // A relay reservation on b.
        RelayReservations.reserve(a, bAddress);
        System.out.println("reservations " + RelayReservations.listReservations(a));

        // Content cut into blocks of the caller's store, then found again by its cid.
        Map<Long, byte[]> blocks = new HashMap<>();
        // Keeps blocks in the HashMap above, keyed by the ids nextId hands out.
        Storage store = new Storage() {
            public byte[] read(long cid) {
                return blocks.get(cid);
            }

            public void write(long cid, byte[] block) {
                blocks.put(cid, block);
            }

            public void remove(long cid) {
                blocks.remove(cid);
            }

            public Long nextId() {
                // While nothing is removed, ids run 1, 2, 3 in the order blocks are written.
                return (long) blocks.size() + 1;
            }
        };
        ConnectionIdEntry entry = store.add("text/plain", new ByteArrayInputStream("some notes".getBytes()));
        // Resolves by the cid text the entry returned and prints the data as a string.
        System.out.println("stored " + entry.getCid() + ", resolved: " + new String(store.resolve(entry.getCid()).getData()));

        // Shuts down both endpoints once every step above has finished or thrown.
        a.stop();
        b.stop();
    }
}
