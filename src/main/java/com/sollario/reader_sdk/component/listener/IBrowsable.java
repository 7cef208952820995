package com.sollario.reader_sdk.component.listener;

/**
 * An item shown in the edition browsers (published editions and their pullouts).
 * Members that an item does not have answer null (or nothing).
 */
public interface IBrowsable {
    String getId();

    String getEditionGuid();

    default String getEditionGUID() { return getEditionGuid(); }

    String getName();

    String getDate();

    default String getDisplayName() { return getName(); }

    default String getImage() { return null; }

    default boolean isDownloaded() { return false; }

    default long getLastModified() { return 0L; }

    default String getPubGuid() { return null; }

    default String getPublicationId() { return getPubGuid(); }

    default String getPublicationName() { return null; }

    default String getSectionid() { return null; }

    default String getUrl() { return null; }
}
