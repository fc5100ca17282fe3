/*
 * Holds what a store reports for added content: cid text, mime type and size. Equality, hashing
 * and text form all go through one fields array, so two entries match exactly when all three
 * values do.
 */
package io.lanvirel.core;

import androidx.annotation.NonNull;

import java.util.Arrays;

import base.ExtensionBase;
import util.HashUtil;
import util.ObjectFormatter;

/**
 * What Storage.add stored: the content's cid as text, which resolve takes back, its mime type and
 * its size in bytes. Unrelated to the QUIC connection-id entry.
 */
public final class ConnectionIdEntry extends ExtensionBase {

    private final String cid;
    private final String mime;
    private final long size;

    public ConnectionIdEntry(@NonNull String cid, @NonNull String mime, long size) {
        this.cid = cid;
        this.mime = mime;
        this.size = size;
    }

    /**
     * The order here must match the names cid;mime;size given to toString.
     */
    private Object[] fields() {
        return new Object[]{this.cid, this.mime, this.size};
    }

    @Override
    public final boolean equals(Object o) {
        // Requires the exact class, so an entry never equals an object of another type.
        if (o == null || ConnectionIdEntry.class != o.getClass()) {
            return false;
        }
        // Compares element by element; the boxed size matches by value.
        return Arrays.equals(this.fields(), ((ConnectionIdEntry) o).fields());
    }

    @Override
    public final int hashCode() {
        return HashUtil.hash(ConnectionIdEntry.class, this.fields());
    }

    @NonNull
    public String getCid() {
        return this.cid;
    }

    @NonNull
    public String getMime() {
        return this.mime;
    }

    public long getSize() {
        return this.size;
    }

    @Override
    public final String toString() {
        return ObjectFormatter.format(this.fields(), ConnectionIdEntry.class, "cid;mime;size");
    }
}
