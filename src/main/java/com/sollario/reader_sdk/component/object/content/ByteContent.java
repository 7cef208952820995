/*
 * Treats the inherited content slot as a byte array, set through the constructor or the byte
 * setter.
 */
package com.sollario.reader_sdk.component.object.content;

/**
 * Bytes downloaded from (or cached for) a URL.
 */
public class ByteContent extends SimpleContent {

    public ByteContent() {
    }

    public ByteContent(String url, byte[] content) {
        this.url = url;
        this.content = content;
    }

    @Override
    public byte[] getContent() {
        // Throws ClassCastException if the inherited Object setter stored anything but a byte
        // array.
        return (byte[]) content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }
}
