/*
 * Holds the screen classes the SDK opens for the archive, search, downloads, bookmarks, page
 * browser, popups, saved popups and popup activity, each with a getter and setter, so an app can
 * register its own.
 */
package com.sollario.reader_sdk.component.classes;

/**
 * The screens the SDK opens, which the app can swap for its own.
 */
public interface IClassManager {
    Class<?> getArchiveClass();
    void setArchiveClass(Class<?> archiveClass);

    Class<?> getSearchClass();
    void setSearchClass(Class<?> searchClass);

    Class<?> getDownloadsClass();
    void setDownloadsClass(Class<?> downloadsClass);

    Class<?> getBookmarksClass();
    void setBookmarksClass(Class<?> bookmarksClass);

    Class<?> getPageBrowserClass();
    void setPageBrowserClass(Class<?> pageBrowserClass);

    Class<?> getPopupsClass();
    void setPopupsClass(Class<?> popupsClass);

    Class<?> getSavedPopupsClass();
    void setSavedPopupsClass(Class<?> savedPopupsClass);

    Class<?> getPopupActivityClass();
    void setPopupActivityClass(Class<?> popupActivityClass);
}
