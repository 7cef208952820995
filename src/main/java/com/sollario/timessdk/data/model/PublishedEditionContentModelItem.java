package com.sollario.timessdk.data.model;

/**
 * One file of a published edition: its name (hash, e.g. "edition.json") and where it is fetched.
 */
public class PublishedEditionContentModelItem {
    private String hash;
    private String url;

    public String getHash() { return hash; }
    public void setHash(String hash) { this.hash = hash; }

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
}
