/*
 * Builder that collects strings, encoded as UTF-8, and raw bytes in one in-memory stream and
 * returns them as a new array; append returns this so calls can be chained.
 */
package com.caltezo.ok.net;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * A growing byte buffer: text goes in as UTF-8.
 */
public final class ByteArray {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public ByteArray append(String text) {
        return append(text.getBytes(UTF_8));
    }

    public ByteArray append(byte[] bytes) {
        out.write(bytes, 0, bytes.length);
        return this;
    }

    public byte[] toBytes() {
        return out.toByteArray();
    }
}
