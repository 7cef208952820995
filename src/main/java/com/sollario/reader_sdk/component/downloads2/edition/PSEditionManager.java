/*
 * Downloads an edition's file through the content manager, writes its bytes to a file named
 * edition in the edition's persistent directory, marks the edition downloaded and inserts it into
 * the store. Along the way it reports QUEUED, DOWNLOADING, PROCESSING and then COMPLETED or
 * FAILURE to each listener registered for its guid. mInProgress is checked and filled under this
 * object's lock, so only one download runs per guid; a later get only adds its listener and shares
 * the running result. Removal deletes the persistent directory tree first, then the stored record,
 * and sends DELETED to the same listeners.
 */
package com.sollario.reader_sdk.component.downloads2.edition;

import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.object.content.ByteContent;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.PageCollection;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.paths.IPathManager;
import com.sollario.reader_sdk.component.threading.PSThreadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Downloads replica editions: the edition's file (its URL) goes to the edition's persistent
 * directory, then the edition is stored as downloaded. Listeners of an edition hear its progress;
 * one download runs per edition at a time.
 */
public class PSEditionManager {

    /**
     * Stages in the order they are sent to progressUpdate; only remove sends DELETED.
     */
    public enum PSDownloadState {
        QUEUED,
        DOWNLOADING,
        PROCESSING,
        COMPLETED,
        FAILURE,
        DELETED
    }

    private final IContentManager mContentManager;
    private final IPathManager mPathManager;
    /**
     * Per-guid listener lists, read only through the copies made by listenersOf. Listeners stay
     * registered after a download finishes until removeDownloadListener is called, so they also
     * hear later downloads and deletions of that guid.
     */
    private final Map<String, List<IContentManager.IContentProgressListener<?>>> mListeners = new HashMap<>();
    /**
     * Guids of downloads that have started but not finished; an entry blocks a second download of
     * that guid.
     */
    private final Map<String, ReaderEdition> mInProgress = new HashMap<>();

    public PSEditionManager(IContentManager contentManager, IPathManager pathManager) {
        mContentManager = contentManager;
        mPathManager = pathManager;
    }

    public synchronized boolean isInProgress(ReaderEdition edition) {
        return edition != null && mInProgress.containsKey(edition.getEditionGuid());
    }

    public synchronized boolean hasDownloadsInProgress() {
        return !mInProgress.isEmpty();
    }

    public synchronized void addDownloadListener(String editionGuid, IContentManager.IContentProgressListener<?> listener) {
        if (editionGuid == null || listener == null) return;
        List<IContentManager.IContentProgressListener<?>> listeners = mListeners.get(editionGuid);
        if (listeners == null) {
            listeners = new CopyOnWriteArrayList<>();
            mListeners.put(editionGuid, listeners);
        }
        // Registering the same listener twice is ignored, so it hears each event once.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public synchronized void removeDownloadListener(String editionGuid, IContentManager.IContentProgressListener<?> listener) {
        List<IContentManager.IContentProgressListener<?>> listeners = mListeners.get(editionGuid);
        if (listeners != null) listeners.remove(listener);
    }

    private synchronized List<IContentManager.IContentProgressListener<?>> listenersOf(String editionGuid) {
        List<IContentManager.IContentProgressListener<?>> listeners = mListeners.get(editionGuid);
        // The copy is taken under the lock, so notification loops run outside it on the listeners
        // present when the posted task runs.
        return listeners == null ? new ArrayList<>() : new ArrayList<>(listeners);
    }

    private void progress(String editionGuid, String url, int percent, PSDownloadState state) {
        // Each update is posted as a task, and the listener set is read when the task runs, not
        // when progress is called.
        PSThreadManager.getInstance().submitOnUiThread(() -> {
            for (IContentManager.IContentProgressListener<?> listener : listenersOf(editionGuid)) {
                listener.progressUpdate(url, percent, state);
            }
        });
    }

    private void finish(String editionGuid, PageCollection edition, ContentException error) {
        synchronized (this) {
            // Cleared before any result is posted, so a get issued from a listener's callback
            // starts a new download instead of being absorbed.
            mInProgress.remove(editionGuid);
        }
        // Success reports COMPLETED at 100 percent and failure reports FAILURE at 0; on success
        // the url comes from the edition the store returned.
        progress(editionGuid, edition == null ? null : edition.getUrl(), error == null ? 100 : 0,
                error == null ? PSDownloadState.COMPLETED : PSDownloadState.FAILURE);
        // Every listener registered for the guid gets the result, including those added by later
        // get calls while the download ran.
        PSThreadManager.getInstance().submitOnUiThread(() -> {
            for (IContentManager.IContentProgressListener<?> listener : listenersOf(editionGuid)) {
                if (error == null) deliver(listener, edition);
                else listener.failed(error);
            }
        });
    }

    /** The listeners take the edition as the content type they were made for. */
    @SuppressWarnings("unchecked")
    private static <T> void deliver(IContentManager.IContentProgressListener<T> listener, PageCollection edition) {
        // Listeners must be made for PageCollection or a supertype of it; the cast is unchecked,
        // so any other type fails only where the listener uses the value.
        listener.deliverContent((T) edition);
    }

    /** Downloads the edition (the listener is added to the edition's listeners). */
    public void get(ReaderEdition edition, IContentManager.IContentProgressListener<?> listener) {
        // Without a guid there is no key for listeners or mInProgress, so the caller's listener
        // fails at once with UNKNOWN.
        if (edition == null || edition.getEditionGuid() == null) {
            if (listener != null) listener.failed(new ContentException(ContentException.Reason.UNKNOWN, getClass().getSimpleName()));
            return;
        }
        String guid = edition.getEditionGuid();
        // Added before the in-progress check, so a caller joining a running download still hears
        // its progress and result.
        addDownloadListener(guid, listener);
        synchronized (this) {
            // Check and insert happen in one locked block, so two concurrent get calls for one
            // guid start only one download.
            if (mInProgress.containsKey(guid)) return;
            mInProgress.put(guid, edition);
        }
        progress(guid, edition.getUrl(), 0, PSDownloadState.QUEUED);
        // QUEUED and DOWNLOADING go out back to back at 0 percent; nothing is reported between 0
        // and the 90 of PROCESSING.
        progress(guid, edition.getUrl(), 0, PSDownloadState.DOWNLOADING);
        mContentManager.getBytesFromUrl(edition.getUrl(), new IContentManager.IContentListener<ByteContent>() {
            @Override
            public void deliverContent(ByteContent content) {
                progress(guid, edition.getUrl(), 90, PSDownloadState.PROCESSING);
                // Writing the file and inserting the record run in a task passed to submit, not
                // inside the content callback.
                PSThreadManager.getInstance().submit(() -> {
                    try {
                        // A fixed file name, so a repeat download overwrites the earlier file.
                        File file = new File(mPathManager.getPersistentDirFor(edition.getPubGuid(), guid), "edition");
                        try (FileOutputStream output = new FileOutputStream(file)) {
                            output.write(content.getContent());
                        }
                        // Set before insertEdition so the stored record carries the flag.
                        edition.setDownloaded(true);
                        mContentManager.insertEdition(edition, new IContentManager.IContentListener<PageCollection>() {
                            @Override
                            public void deliverContent(PageCollection stored) {
                                // Listeners receive the edition the store hands back, not the
                                // object passed in.
                                finish(guid, stored, null);
                            }

                            @Override
                            public void failed(ContentException exception) {
                                finish(guid, edition, exception);
                            }
                        });
                    } catch (IOException e) {
                        // A write failure is reported as CACHE_ERROR, and the record is not
                        // inserted.
                        finish(guid, edition, new ContentException(ContentException.Reason.CACHE_ERROR, PSEditionManager.class.getSimpleName(), e));
                    }
                });
            }

            @Override
            public void failed(ContentException exception) {
                finish(guid, edition, exception);
            }
        });
    }

    /** Deletes the downloaded edition (its files and its record). */
    public void remove(String editionGuid, IContentManager.IContentListener<PageCollection> listener) {
        mContentManager.getEdition(editionGuid, new IContentManager.IContentListener<PageCollection>() {
            @Override
            public void deliverContent(PageCollection edition) {
                // Files are removed before the record; if the record delete then fails, the
                // listener gets the error with the files already gone.
                deleteFiles(edition);
                mContentManager.deleteEdition(edition, new IContentManager.IContentListener<PageCollection>() {
                    @Override
                    public void deliverContent(PageCollection deleted) {
                        // DELETED also goes to the guid's download listeners, not only to this
                        // method's listener.
                        progress(editionGuid, null, 0, PSDownloadState.DELETED);
                        if (listener != null) listener.deliverContent(deleted);
                    }

                    @Override
                    public void failed(ContentException exception) {
                        if (listener != null) listener.failed(exception);
                    }
                });
            }

            @Override
            public void failed(ContentException exception) {
                if (listener != null) listener.failed(exception);
            }
        });
    }

    /** Deletes every downloaded edition; the listener gets the editions deleted. */
    public void removeAllDownloadedEditions(IContentManager.IContentListListener<List<PageCollection>> listener) {
        mContentManager.getEditionListFromDb(true, new IContentManager.IContentListListener<List<PageCollection>>() {
            @Override
            public void deliverContent(List<PageCollection> editions) {
                // A null list is treated as empty, so the delete still runs and the listener gets
                // an empty list.
                List<PageCollection> toDelete = editions == null ? new ArrayList<>() : editions;
                List<String> guids = new ArrayList<>();
                for (PageCollection edition : toDelete) {
                    deleteFiles(edition);
                    guids.add(edition.getEditionGuid());
                }
                mContentManager.deleteEditionsByGuid(guids, new IContentManager.IContentListListener<List<String>>() {
                    @Override
                    public void deliverContent(List<String> deleted) {
                        // Delivers the editions that were read, not the guid list the store
                        // reports as deleted.
                        if (listener != null) listener.deliverContent(toDelete);
                    }

                    @Override
                    public void failed(ContentException exception) {
                        if (listener != null) listener.failed(exception);
                    }
                }, null);
            }

            @Override
            public void failed(ContentException exception) {
                if (listener != null) listener.failed(exception);
            }
        });
    }

    private void deleteFiles(PageCollection edition) {
        // An edition without a guid has no directory to delete and is skipped.
        if (edition == null || edition.getEditionGuid() == null) return;
        deleteTree(new File(mPathManager.getPersistentDirFor(edition.getPubGuid(), edition.getEditionGuid())));
    }

    private static void deleteTree(File file) {
        // listFiles gives null for a plain file or an unreadable directory, which ends the
        // recursion; children are deleted first because File.delete fails on a non-empty
        // directory.
        File[] children = file.listFiles();
        if (children != null) for (File child : children) deleteTree(child);
        //noinspection ResultOfMethodCallIgnored
        file.delete();
    }
}
