/*
 * Storage contract keyed by long ids, with read, write, remove and id allocation through nextId.
 * Its three default methods hand this store and their arguments to StorageOps, which resolves
 * string ids and adds streamed content.
 */
package io.lanvirel.core;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import storage.StorageOps;

public interface Storage {

    public byte[] read(long cid) throws IOException;

    public void write(long cid, byte[] data) throws IOException;

    public void remove(long cid);

    public Long nextId();

    /**
     * Each default passes this store itself, so StorageOps works through the four abstract methods
     * above.
     */
    default Resolution resolve(String cid) throws IOException {
        return StorageOps.resolve(this, cid);
    }

    default Resolution resolveAll(String cid, List<String> indexFiles) throws IOException {
        return StorageOps.resolveAll(this, cid, indexFiles);
    }

    default ConnectionIdEntry add(String mime, InputStream inputStream) throws IOException {
        return StorageOps.add(this, mime, inputStream);
    }
}
