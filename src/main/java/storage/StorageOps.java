package storage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.lanvirel.core.Base58;
import io.lanvirel.core.Checksum;
import io.lanvirel.core.ConnectionIdEntry;
import io.lanvirel.core.ProtocolUtils;
import io.lanvirel.core.Resolution;
import io.lanvirel.core.Storage;

/**
 * Content in a Storage: add cuts it into data blocks of at most BLOCK_SIZE bytes and writes a root
 * block that holds the mime type, the size and the data blocks' ids in order. The root's id is the
 * content's cid, and its text form is the Base58 of the id's 8 big-endian bytes. Every block ends
 * in the 8-byte CRC32 of what precedes it, so a corrupt block is refused when read.
 */
public final class StorageOps {

    static final int BLOCK_SIZE = 65536;

    private static final int CHECKSUM_SIZE = 8;

    private StorageOps() {
    }

    public static ConnectionIdEntry add(Storage storage, String mime, InputStream inputStream) throws IOException {
        List<Long> ids = new ArrayList<>();
        long size = 0;
        byte[] chunk;
        // readNBytes returns fewer bytes only at the end of the stream, so an empty chunk ends it.
        while ((chunk = inputStream.readNBytes(BLOCK_SIZE)).length > 0) {
            ids.add(writeBlock(storage, chunk));
            size += chunk.length;
        }

        ByteArrayOutputStream root = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(root);
        out.writeUTF(mime);
        out.writeLong(size);
        out.writeInt(ids.size());
        for (long id : ids) {
            out.writeLong(id);
        }
        out.flush();
        long cid = writeBlock(storage, root.toByteArray());
        return new ConnectionIdEntry(Base58.encode(Checksum.toBytes(cid)), mime, size);
    }

    public static Resolution resolve(Storage storage, String cid) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(readBlock(storage, parseCid(cid))));
        String mime = in.readUTF();
        long size = in.readLong();
        int count = in.readInt();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (int i = 0; i < count; i++) {
            data.write(readBlock(storage, in.readLong()));
        }
        if (data.size() != size || in.available() > 0) {
            throw new IOException("invalid root block " + cid);
        }
        return new Resolution(cid, mime, data.toByteArray());
    }

    /**
     * add writes no directories, so every cid names a file and the index files never apply.
     */
    public static Resolution resolveAll(Storage storage, String cid, List<String> indexFiles) throws IOException {
        return resolve(storage, cid);
    }

    private static long parseCid(String cid) throws IOException {
        byte[] bytes;
        try {
            bytes = Base58.decode(cid);
        } catch (Exception e) {
            throw new IOException("invalid cid " + cid, e);
        }
        if (bytes.length != 8) {
            throw new IOException("invalid cid " + cid);
        }
        return Checksum.fromBytes(bytes);
    }

    private static long writeBlock(Storage storage, byte[] payload) throws IOException {
        long id = storage.nextId();
        storage.write(id, ProtocolUtils.concatBytes(payload, Checksum.toBytes(Checksum.crc32(payload))));
        return id;
    }

    private static byte[] readBlock(Storage storage, long id) throws IOException {
        byte[] block = storage.read(id);
        if (block == null) {
            throw new IOException("missing block " + id);
        }
        if (block.length < CHECKSUM_SIZE) {
            throw new IOException("corrupt block " + id);
        }
        byte[] payload = Arrays.copyOf(block, block.length - CHECKSUM_SIZE);
        long checksum = Checksum.fromBytes(Arrays.copyOfRange(block, payload.length, block.length));
        if (checksum != Checksum.crc32(payload)) {
            throw new IOException("corrupt block " + id);
        }
        return payload;
    }
}
