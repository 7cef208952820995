/*
 * Stores each screen class the app registers in its own field, with no checks on the class given.
 * Every getter returns null until its setter has been called, and passing null clears the choice
 * again. The setters replace the value outright, so the last call wins, and nothing here checks
 * that the class is an activity or fragment.
 */
package com.sollario.reader_sdk.component.classes;

/**
 * Keeps the screen classes the app registered.
 */
public class PSClassManager implements IClassManager {
    private Class<?> archiveClass;
    private Class<?> searchClass;
    private Class<?> downloadsClass;
    private Class<?> bookmarksClass;
    private Class<?> pageBrowserClass;
    private Class<?> popupsClass;
    private Class<?> savedPopupsClass;
    private Class<?> popupActivityClass;

    @Override public Class<?> getArchiveClass() { return archiveClass; }
    @Override public void setArchiveClass(Class<?> archiveClass) { this.archiveClass = archiveClass; }

    @Override public Class<?> getSearchClass() { return searchClass; }
    @Override public void setSearchClass(Class<?> searchClass) { this.searchClass = searchClass; }

    @Override public Class<?> getDownloadsClass() { return downloadsClass; }
    @Override public void setDownloadsClass(Class<?> downloadsClass) { this.downloadsClass = downloadsClass; }

    @Override public Class<?> getBookmarksClass() { return bookmarksClass; }
    @Override public void setBookmarksClass(Class<?> bookmarksClass) { this.bookmarksClass = bookmarksClass; }

    @Override public Class<?> getPageBrowserClass() { return pageBrowserClass; }
    @Override public void setPageBrowserClass(Class<?> pageBrowserClass) { this.pageBrowserClass = pageBrowserClass; }

    @Override public Class<?> getPopupsClass() { return popupsClass; }
    @Override public void setPopupsClass(Class<?> popupsClass) { this.popupsClass = popupsClass; }

    @Override public Class<?> getSavedPopupsClass() { return savedPopupsClass; }
    @Override public void setSavedPopupsClass(Class<?> savedPopupsClass) { this.savedPopupsClass = savedPopupsClass; }

    @Override public Class<?> getPopupActivityClass() { return popupActivityClass; }
    @Override public void setPopupActivityClass(Class<?> popupActivityClass) { this.popupActivityClass = popupActivityClass; }
}
