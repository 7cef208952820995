/*
 * Carries the parameters of one content request. They are the page type ("template" selects
 * template pages in the managers), the publication's uniqueId, file paths and an extra URL, the
 * page to open by number or id, the layout and the screen classes to show it, plus flags such as
 * downloaded and bookmarked and a date. It is a plain mutable holder with no checks. The copy
 * constructor lets a caller tweak a copy without changing the options another request still holds.
 */
package com.sollario.reader_sdk.component.content;

/**
 * What a content request asks for and how: the type of pages, the publication (uniqueId), where
 * the files live (requestedPath) and, for readers, which page to open and in which view.
 */
public class ContentOptions {
    private String pageType;
    private String uniqueId;
    private String requestedPath;
    private String additionalUrl;
    /**
     * Boxed so it can stay null; a null number is distinct from page 0.
     */
    private Integer pageNum;
    private String pageId;
    /**
     * Plain int, so 0 is the value when never set.
     */
    private int layoutId;
    private Class<?> fragmentClass;
    private Class<?> activityClass;
    /**
     * A long, 0 when never set.
     */
    private long lastModified;
    /**
     * PSContentManager.deleteEditionsByGuid reads this flag to limit deletion to downloaded
     * editions.
     */
    private boolean downloaded;
    private boolean bookmarked;
    private boolean shouldSaveRecord;
    /**
     * Boxed, so null when never set.
     */
    private Long date;

    public ContentOptions() {
    }

    /**
     * A null source leaves every field at its default, which gives the same result as the
     * no-argument constructor. Fields are copied one by one. The shared references are Strings,
     * Classes and boxed numbers, all immutable, so changing the copy never changes the source.
     */
    public ContentOptions(ContentOptions other) {
        if (other == null) return;
        pageType = other.pageType;
        uniqueId = other.uniqueId;
        requestedPath = other.requestedPath;
        additionalUrl = other.additionalUrl;
        pageNum = other.pageNum;
        pageId = other.pageId;
        layoutId = other.layoutId;
        fragmentClass = other.fragmentClass;
        activityClass = other.activityClass;
        lastModified = other.lastModified;
        downloaded = other.downloaded;
        bookmarked = other.bookmarked;
        shouldSaveRecord = other.shouldSaveRecord;
        date = other.date;
    }

    public String getPageType() { return pageType; }
    public void setPageType(String pageType) { this.pageType = pageType; }

    public String getUniqueId() { return uniqueId; }
    public void setUniqueId(String uniqueId) { this.uniqueId = uniqueId; }

    public String getRequestedPath() { return requestedPath; }
    public void setRequestedPath(String requestedPath) { this.requestedPath = requestedPath; }

    public String getAdditionalUrl() { return additionalUrl; }
    public void setAdditionalUrl(String additionalUrl) { this.additionalUrl = additionalUrl; }

    public Integer getPageNum() { return pageNum; }
    public void setPageNum(Integer pageNum) { this.pageNum = pageNum; }

    public String getPageId() { return pageId; }
    public void setPageId(String pageId) { this.pageId = pageId; }

    public int getLayoutId() { return layoutId; }
    public void setLayoutId(int layoutId) { this.layoutId = layoutId; }

    public Class<?> getFragmentClass() { return fragmentClass; }
    public void setFragmentClass(Class<?> fragmentClass) { this.fragmentClass = fragmentClass; }

    public Class<?> getActivityClass() { return activityClass; }
    public void setActivityClass(Class<?> activityClass) { this.activityClass = activityClass; }

    public long getLastModified() { return lastModified; }
    public void setLastModified(long lastModified) { this.lastModified = lastModified; }

    public boolean getDownloaded() { return downloaded; }
    public void setDownloaded(boolean downloaded) { this.downloaded = downloaded; }

    public boolean getBookmarked() { return bookmarked; }
    public void setBookmarked(boolean bookmarked) { this.bookmarked = bookmarked; }

    public boolean getShouldSaveRecord() { return shouldSaveRecord; }
    public void setShouldSaveRecord(boolean shouldSaveRecord) { this.shouldSaveRecord = shouldSaveRecord; }

    public Long getDate() { return date; }
    public void setDate(Long date) { this.date = date; }
}
