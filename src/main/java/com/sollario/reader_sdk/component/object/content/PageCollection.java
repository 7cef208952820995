/*
 * Base for editions: the shared content fields plus an image, a key, a page type, a downloaded
 * flag, a page list and a loaded content object. getId and getEditionGuid each fall back to the
 * other field, so an edition set up with either value answers to both. setPages never stores null,
 * and getPageGroups wraps the current pages for a pager.
 */
package com.sollario.reader_sdk.component.object.content;

import java.util.ArrayList;
import java.util.List;

/**
 * An edition: a list of pages with the edition's own details.
 */
public abstract class PageCollection extends BaseContent {
    protected String image;
    protected String key;
    protected String pageType;
    protected boolean downloaded;
    /**
     * Transient and empty at start. getPageCount still checks for null, because Java
     * deserialization leaves transient fields null.
     */
    protected transient List<BaseReaderPage> pages = new ArrayList<>();
    protected transient Object content;

    /** An edition's id is its guid: either names it. */
    @Override
    public String getId() { return id != null ? id : editionGuid; }

    @Override
    public String getEditionGuid() { return editionGuid != null ? editionGuid : id; }

    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }

    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }

    public String getPageType() { return pageType; }
    public void setPageType(String pageType) { this.pageType = pageType; }

    public boolean isDownloaded() { return downloaded; }
    public void setDownloaded(boolean downloaded) { this.downloaded = downloaded; }

    public List<BaseReaderPage> getPages() { return pages; }

    @SuppressWarnings("unchecked")
    public void setPages(List<? extends BaseReaderPage> pages) {
        // Keeps the caller's list itself, so later changes to that list show here. The unchecked
        // cast only relabels it, since generic types are erased at run time.
        this.pages = pages == null ? new ArrayList<>() : (List<BaseReaderPage>) pages;
    }

    public int getPageCount() { return pages == null ? 0 : pages.size(); }

    /** The pages, each in its pager group. */
    public PageGroups getPageGroups() { return new PageGroups(pages); }

    public Object getContent() { return content; }
    public void setContent(Object content) { this.content = content; }
}
