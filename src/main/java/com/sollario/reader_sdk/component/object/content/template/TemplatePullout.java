/*
 * Holds a pullout of a feed edition and exposes it through IBrowsable. Several getters derive or
 * alias values: getDisplayName falls back to name, and getImage falls back to thumbnail.
 * getEditionGUID repeats getEditionGuid, and getPublicationId returns pubGuid, since the class has
 * no separate publication id field. There is no merge step, so each field holds exactly what its
 * setter was given.
 */
package com.sollario.reader_sdk.component.object.content.template;

import com.sollario.reader_sdk.component.listener.IBrowsable;

/**
 * A pullout (supplement) of a feed edition.
 */
public class TemplatePullout implements IBrowsable {
    private String id;
    private String sectionid;
    private String name;
    private String displayName;
    private String date;
    private String thumbnail;
    private String image;
    private String url;
    private String editionGuid;
    private String pubGuid;
    private String publicationName;
    /**
     * Zero until set.
     */
    private long lastModified;
    private boolean downloaded;

    @Override public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    @Override public String getSectionid() { return sectionid; }
    public void setSectionid(String sectionid) { this.sectionid = sectionid; }

    @Override public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    /**
     * Example: name "Sport" and no displayName gives "Sport".
     */
    @Override public String getDisplayName() { return displayName != null ? displayName : name; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }

    @Override public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }

    public String getThumbnail() { return thumbnail; }
    public void setThumbnail(String thumbnail) { this.thumbnail = thumbnail; }

    /**
     * Example: no image and thumbnail "t.jpg" gives "t.jpg", while getThumbnail still returns only
     * the thumbnail field.
     */
    @Override public String getImage() { return image != null ? image : thumbnail; }
    public void setImage(String image) { this.image = image; }

    @Override public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }

    @Override public String getEditionGuid() { return editionGuid; }
    public void setEditionGuid(String editionGuid) { this.editionGuid = editionGuid; }

    /**
     * Reads the same field as getEditionGuid under a second spelling, so the two always agree.
     */
    @Override public String getEditionGUID() { return editionGuid; }

    @Override public String getPubGuid() { return pubGuid; }
    public void setPubGuid(String pubGuid) { this.pubGuid = pubGuid; }

    /**
     * Setting pubGuid sets the publication id too; there is no setter of its own.
     */
    @Override public String getPublicationId() { return pubGuid; }

    @Override public String getPublicationName() { return publicationName; }
    public void setPublicationName(String publicationName) { this.publicationName = publicationName; }

    @Override public long getLastModified() { return lastModified; }
    public void setLastModified(long lastModified) { this.lastModified = lastModified; }

    @Override public boolean isDownloaded() { return downloaded; }
    public void setDownloaded(boolean downloaded) { this.downloaded = downloaded; }
}
