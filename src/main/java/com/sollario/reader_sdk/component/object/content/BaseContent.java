/*
 * Holds the fields that content objects share, and lets one object fill its gaps from another.
 * Every field is a plain get/set pair except the two publication ids: getPubGuid and
 * getPublicationId each fall back to the other field, so setting either one is enough for both
 * getters. mergeWith copies from a second object only into fields that are still empty here. That
 * lets a partly filled object take over details from another copy of the same content without
 * losing what it already holds.
 */
package com.sollario.reader_sdk.component.object.content;

/**
 * Fields shared by every piece of reader content (editions, pages, search results).
 */
public class BaseContent {
    protected String id;
    protected String editionGuid;
    protected String pubGuid;
    protected String publicationId;
    protected String publicationName;
    protected String name;
    protected String displayName;
    protected String date;
    /**
     * Zero counts as unset, so mergeWith replaces a 0 here with the other object's value.
     */
    protected long lastModified;
    protected String pageId;
    /**
     * As with lastModified, 0 counts as unset, so a page numbered 0 takes the other object's
     * number when merged.
     */
    protected int pageNum;
    protected String thumbnailUrl;
    protected String text;
    protected String url;
    protected boolean bookmarked;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public String getEditionGuid() { return editionGuid; }
    public void setEditionGuid(String editionGuid) { this.editionGuid = editionGuid; }

    /** The publication guid; falls back to the publication id. */
    public String getPubGuid() { return pubGuid != null ? pubGuid : publicationId; }
    public void setPubGuid(String pubGuid) { this.pubGuid = pubGuid; }

    /**
     * If both fields are set and differ, each getter returns its own field, so the two getters can
     * disagree.
     */
    public String getPublicationId() { return publicationId != null ? publicationId : pubGuid; }
    public void setPublicationId(String publicationId) { this.publicationId = publicationId; }

    public String getPublicationName() { return publicationName; }
    public void setPublicationName(String publicationName) { this.publicationName = publicationName; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }

    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }

    public long getLastModified() { return lastModified; }
    public void setLastModified(long lastModified) { this.lastModified = lastModified; }

    public String getPageId() { return pageId; }
    public void setPageId(String pageId) { this.pageId = pageId; }

    public int getPageNum() { return pageNum; }
    public void setPageNum(int pageNum) { this.pageNum = pageNum; }

    public String getThumbnailUrl() { return thumbnailUrl; }
    public void setThumbnailUrl(String thumbnailUrl) { this.thumbnailUrl = thumbnailUrl; }

    public String getText() { return text; }
    public void setText(String text) { this.text = text; }

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }

    public boolean isBookmarked() { return bookmarked; }
    public void setBookmarked(boolean bookmarked) { this.bookmarked = bookmarked; }

    /**
     * Takes over every field that the other content has and this one lacks.
     */
    public void mergeWith(BaseContent other) {
        if (other == null) return;
        // Only null fields are filled, and a field set on both sides keeps this object's value.
        // Fields are read directly, not through getters, so the other's pubGuid is copied only
        // when its own field is set, never through its publicationId fallback.
        if (id == null) id = other.id;
        if (editionGuid == null) editionGuid = other.editionGuid;
        if (pubGuid == null) pubGuid = other.pubGuid;
        if (publicationId == null) publicationId = other.publicationId;
        if (publicationName == null) publicationName = other.publicationName;
        if (name == null) name = other.name;
        if (displayName == null) displayName = other.displayName;
        if (date == null) date = other.date;
        // Example: lastModified 0 here and 42 on the other gives 42, while 5 here and 42 there
        // keeps 5.
        if (lastModified == 0) lastModified = other.lastModified;
        if (pageId == null) pageId = other.pageId;
        if (pageNum == 0) pageNum = other.pageNum;
        if (thumbnailUrl == null) thumbnailUrl = other.thumbnailUrl;
        if (text == null) text = other.text;
        if (url == null) url = other.url;
        // OR-ed rather than gap-filled, so a merge can set bookmarked but never clear it.
        bookmarked = bookmarked || other.bookmarked;
    }
}
