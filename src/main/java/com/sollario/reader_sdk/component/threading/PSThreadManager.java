package com.sollario.reader_sdk.component.threading;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs work off the main thread, and hands results back to it.
 */
public class PSThreadManager {
    private static PSThreadManager sInstance;

    private final ExecutorService mExecutor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "PSThreadManager");
        thread.setDaemon(true);
        return thread;
    });
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());

    public static synchronized PSThreadManager getInstance() {
        if (sInstance == null) sInstance = new PSThreadManager();
        return sInstance;
    }

    public Future<?> submit(Runnable runnable) {
        return mExecutor.submit(runnable);
    }

    /** Runs on the main thread: at once when called there, else posted to it. */
    public void submitOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) runnable.run();
        else mUiHandler.post(runnable);
    }
}
