package com.sollario.reader_sdk.component.object.content;

/**
 * Content that can be downloaded and listed (editions).
 */
public interface IContent {
    String getId();

    String getEditionGuid();

    String getName();

    String getDate();

    String getDisplayName();

    long getLastModified();

    String getPublicationId();

    String getPublicationName();

    String getUrl();

    boolean isDownloaded();
}
