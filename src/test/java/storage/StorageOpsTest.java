/*
 * Checks that content added through a Storage is cut into blocks, comes back whole with its MIME
 * type when resolved by content id, and is refused when the id is unknown or malformed or a block
 * is altered or gone. The in-memory store keeps blocks in a map with ids from a counter, and each
 * test first adds the same seeded random content.
 */
package storage;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.junit.jupiter.api.Test;

import io.lanvirel.core.Base58;
import io.lanvirel.core.Checksum;
import io.lanvirel.core.ConnectionIdEntry;
import io.lanvirel.core.Resolution;
import io.lanvirel.core.Storage;

class StorageOpsTest {

    /** The caller's side of a Storage: blocks in a map, ids from a counter. */
    static final class MemoryStorage implements Storage {
        final Map<Long, byte[]> blocks = new HashMap<>();
        /**
         * Ids start at 1, so the block ids that add assigns are predictable; the corrupt-block
         * test uses id 2.
         */
        long next = 1;

        public byte[] read(long cid) {
            return blocks.get(cid);
        }

        public void write(long cid, byte[] data) {
            blocks.put(cid, data);
        }

        public void remove(long cid) {
            blocks.remove(cid);
        }

        public Long nextId() {
            return next++;
        }
    }

    private final MemoryStorage store = new MemoryStorage();
    /**
     * Two full blocks plus 100 bytes, so splitting must produce a short final piece as well as
     * full ones.
     */
    private final byte[] content = new byte[2 * StorageOps.BLOCK_SIZE + 100];

    private ConnectionIdEntry addContent() throws IOException {
        // The fixed seed gives the same bytes on every run. The field is filled here so that tests
        // can compare results with it.
        new Random(7).nextBytes(content);
        return store.add("text/plain", new ByteArrayInputStream(content));
    }

    @Test
    void addCutsContentIntoBlocksAndResolveGivesItBack() throws IOException {
        ConnectionIdEntry entry = addContent();
        assertEquals(content.length, entry.getSize());
        // Three pieces of content give four stored blocks, so add writes one block beyond the data
        // itself.
        assertEquals(4, store.blocks.size());
        Resolution found = store.resolve(entry.getCid());
        assertEquals("text/plain", found.getMime());
        assertArrayEquals(content, found.getData());
    }

    @Test
    void unknownOrMalformedCidsFail() throws IOException {
        addContent();
        String unknown = Base58.encode(Checksum.toBytes(99));
        // Each id must fail: one that was never added, an empty one, one made only of characters
        // outside the Base58 alphabet, a single character, and an encoded nine-byte array.
        for (String cid : new String[]{unknown, "", "0OIl", "2", Base58.encode(new byte[9])}) {
            assertThrows(IOException.class, () -> store.resolve(cid), cid);
        }
    }

    @Test
    void aMissingOrCorruptBlockFails() throws IOException {
        String cid = addContent().getCid();
        // Flipping one bit inside a stored block must be detected when the content is resolved,
        // not returned as data.
        store.blocks.get(2L)[5] ^= 1;
        assertThrows(IOException.class, () -> store.resolve(cid));
        store.remove(2L);
        // With the block removed, read returns null, and resolve must turn that into an
        // IOException.
        assertThrows(IOException.class, () -> store.resolve(cid));
    }

    @Test
    void resolveAllOfAFileGivesTheSameContent() throws IOException {
        ConnectionIdEntry entry = addContent();
        // A path list given for an entry that was added as a single file still yields that file's
        // own content and type.
        Resolution found = store.resolveAll(entry.getCid(), List.of("index.html"));
        assertEquals("text/plain", found.getMime());
        assertArrayEquals(content, found.getData());
    }
}
