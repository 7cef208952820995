package com.sollario.reader_sdk;

import android.app.Application;
import android.content.Context;

/**
 * Holds the app's one reader manager.
 */
public class ReaderManagerInstance {
    private static IReaderManager sInstance;

    /** The reader manager, null before one is set up. */
    public static synchronized IReaderManager getInstance() {
        return sInstance;
    }

    /**
     * Sets the reader manager up with the API key, unless one is set up already for this app: then
     * that one stays and the listener hears true at once.
     */
    public static void init(IReaderManager readerManager, String apiKey, ReaderManager.StartupListener listener) {
        IReaderManager current;
        synchronized (ReaderManagerInstance.class) {
            current = sInstance;
            boolean sameApp = current != null && readerManager != null
                    && current.getApplicationContext() == readerManager.getApplicationContext();
            if (current == null || !current.isInitialized() || !sameApp) {
                sInstance = readerManager;
                current = null;
            }
        }
        if (current != null) {
            if (listener != null) listener.startupVerdict(true);
            return;
        }
        if (readerManager == null) {
            if (listener != null) listener.startupVerdict(false);
            return;
        }
        readerManager.init(apiKey, listener);
    }

    /**
     * Tells whether the reader manager is still set up for this app. It is gone when the app was
     * started again (a new process, or a new Application) since it was set up.
     */
    public static void checkReaderManagerAlive(Application application, ReaderManager.StartupListener listener) {
        IReaderManager current = getInstance();
        Context appContext = application == null ? null : application.getApplicationContext();
        boolean alive = current != null && current.isInitialized()
                && (appContext == null || current.getApplicationContext() == appContext);
        if (listener != null) listener.startupVerdict(alive);
    }
}
