package io.lanvirel.core;

import androidx.annotation.NonNull;

import java.util.Arrays;

import base.ExtensionBase;
import util.HashUtil;
import util.ObjectFormatter;

/**
 * Content found again by its cid: the mime type it was added with and all of its bytes.
 * Equality leaves the bytes out, since one cid in one store always names the same bytes.
 */
public final class Resolution extends ExtensionBase {

    private final String cid;
    private final String mime;
    private final byte[] data;

    public Resolution(@NonNull String cid, @NonNull String mime, @NonNull byte[] data) {
        this.cid = cid;
        this.mime = mime;
        this.data = data;
    }

    private Object[] fields() {
        return new Object[]{this.cid, this.mime, this.data.length};
    }

    @Override
    public final boolean equals(Object o) {
        if (o == null || Resolution.class != o.getClass()) {
            return false;
        }
        return Arrays.equals(this.fields(), ((Resolution) o).fields());
    }

    @Override
    public final int hashCode() {
        return HashUtil.hash(Resolution.class, this.fields());
    }

    @NonNull
    public String getCid() {
        return this.cid;
    }

    @NonNull
    public String getMime() {
        return this.mime;
    }

    @NonNull
    public byte[] getData() {
        return this.data;
    }

    @Override
    public final String toString() {
        return ObjectFormatter.format(this.fields(), Resolution.class, "cid;mime;size");
    }
}
