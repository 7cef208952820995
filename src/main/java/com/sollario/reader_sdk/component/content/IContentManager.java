package com.sollario.reader_sdk.component.content;

import com.sollario.reader_sdk.component.downloads2.edition.PSEditionManager;
import com.sollario.reader_sdk.component.object.config.PSConfig;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ByteContent;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.PageCollection;
import com.sollario.reader_sdk.component.object.content.PublicationModel;
import com.sollario.reader_sdk.component.object.content.template.TemplateArticle;
import com.sollario.utilities.Listeners;

import java.util.List;

/**
 * Editions, pages and articles stored on the device, and content fetched from URLs. Every answer
 * comes on the main thread.
 */
public interface IContentManager {

    /**
     * Given one piece of content, or why there is none. deliverContent/failed and
     * onComplete/onError are two names for the same answers: a listener implements either pair.
     */
    interface IContentListener<T> {
        default void deliverContent(T content) {
            onComplete(content);
        }

        default void failed(ContentException exception) {
            onError(exception);
        }

        default void onComplete(T content) {
        }

        default void onError(ContentException exception) {
        }
    }

    /** Given a list, or why there is none. */
    interface IContentListListener<T> {
        void deliverContent(T content);

        void failed(ContentException exception);
    }

    /** Given the content once downloaded, and the progress until then. */
    interface IContentProgressListener<T> {
        void deliverContent(T content);

        void failed(ContentException exception);

        void progressUpdate(String url, int progress, PSEditionManager.PSDownloadState state);
    }

    /** The stored edition with this guid, with its pages. */
    void getEdition(String editionGuid, IContentListener<PageCollection> listener);

    void getEdition(String editionGuid, ContentOptions options, IContentListener<PageCollection> listener);

    /** The stored editions: only the downloaded ones, or all. */
    void getEditionListFromDb(boolean downloadedOnly, IContentListListener<List<PageCollection>> listener);

    /** The stored editions whose guids are listed (all when the list is null). */
    void getEditionListFromDb(List<String> editionGuids, IContentListListener<List<PageCollection>> listener);

    /** The stored editions whose guids are listed (all when null), of the options' page type. */
    void getEditionListFromDb(List<String> editionGuids, boolean downloadedOnly, IContentListListener<List<PageCollection>> listener, ContentOptions options);

    /** Stores the edition and its pages (replacing a stored copy); the listener gets it back. */
    void insertEdition(PageCollection edition, IContentListener<PageCollection> listener);

    /** Deletes the stored edition, its pages and its articles; the listener gets it back. */
    void deleteEdition(PageCollection edition, IContentListener<PageCollection> listener);

    /** Deletes the stored editions with these guids; the listener gets the guids deleted. */
    void deleteEditionsByGuid(List<String> editionGuids, IContentListListener<List<String>> listener, ContentOptions options);

    /** Deletes the editions that are stored but not downloaded. */
    void deleteCachedEditions(IContentListListener<List<PageCollection>> listener);

    /** A stored page of an edition. */
    void getPageFromDb(String editionGuid, String pageGuid, IContentListener<BaseReaderPage> listener);

    void getPageFromDb(String editionGuid, String pageGuid, String pageType, IContentListener<BaseReaderPage> listener);

    /** The stored articles with these guids, in that order (ones not stored are left out). */
    void getTemplateArticlesFromDb(List<String> articleGuids, ContentOptions options, IContentListListener<List<TemplateArticle>> listener);

    /** The publication options.uniqueId with its stored editions. */
    <T extends PublicationModel> void getPublication(ContentOptions options, IContentListener<T> listener);

    /** The bytes at a URL. */
    void getBytesFromUrl(String url, IContentListener<ByteContent> listener);

    /** The text at a URL (read as UTF-8). */
    void getStringFromUrl(String url, IContentListener<String> listener);

    /** The reader config of this name. */
    void getConfig(String name, IContentListener<PSConfig> listener);

    /** Fetches the resources (icons ...) that the config names. */
    void cacheConfigResources(PSConfig config, Listeners.CompleteFailedListener listener);
}
