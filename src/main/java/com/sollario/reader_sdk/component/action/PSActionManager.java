/*
 * Implements the action bus over an insertion-ordered map from each observer to its enabled flag.
 * notify copies the entries under the lock, then calls handlers outside it, so observers may add
 * or remove observers while handling an action. Before each call it checks under the lock that the
 * observer is still registered. A throwing observer is reported and dispatch goes on to the next.
 */
package com.sollario.reader_sdk.component.action;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.object.content.ContentException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The action bus. Observers are added enabled; a disabled observer is kept but told nothing,
 * except actions sent with FORCE_NOTIFY. Each action goes to the observers registered when it is
 * sent, in the order they were added; one observer's failure doesn't stop the others.
 */
public class PSActionManager implements IActionManager {

    /**
     * LinkedHashMap keeps the order observers were added; putting an existing key again keeps its
     * place, so enabling or disabling doesn't reorder dispatch.
     */
    private final Map<IActionListener, Boolean> mObservers = new LinkedHashMap<>();

    @Override
    public void notify(Action action) {
        if (action == null) return;
        List<Map.Entry<IActionListener, Boolean>> observers;
        synchronized (mObservers) {
            // Copying under the lock avoids a ConcurrentModificationException when handlers change
            // the observers during dispatch.
            observers = new ArrayList<>(mObservers.entrySet());
        }
        boolean force = action.isForceNotify();
        for (Map.Entry<IActionListener, Boolean> observer : observers) {
            if (!observer.getValue() && !force) continue;
            synchronized (mObservers) {
                // Removed by an earlier observer of this same action
                if (!mObservers.containsKey(observer.getKey())) continue;
            }
            try {
                // The return value is ignored: an observer answering true doesn't stop later
                // observers from getting the action.
                observer.getKey().handleAction(action);
            } catch (Throwable t) {
                // Catches Throwable, Errors included, so no observer can abort delivery to the
                // rest.
                ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, getClass().getSimpleName(), t));
            }
        }
    }

    @Override
    public void addObserver(IActionListener listener) {
        if (listener == null) return;
        synchronized (mObservers) {
            // Adding an observer that is already there neither moves it nor re-enables it when it
            // was disabled.
            if (!mObservers.containsKey(listener)) mObservers.put(listener, true);
        }
    }

    @Override
    public void removeObserver(IActionListener listener) {
        if (listener == null) return;
        synchronized (mObservers) {
            mObservers.remove(listener);
        }
    }

    @Override
    public void enableObserver(IActionListener listener) {
        if (listener == null) return;
        synchronized (mObservers) {
            // Only flips a registered observer; an unknown one must be added first, and enabling
            // doesn't add it.
            if (mObservers.containsKey(listener)) mObservers.put(listener, true);
        }
    }

    @Override
    public void disableObserver(IActionListener listener) {
        if (listener == null) return;
        synchronized (mObservers) {
            if (mObservers.containsKey(listener)) mObservers.put(listener, false);
        }
    }

    @Override
    public boolean isObserving(IActionListener listener) {
        if (listener == null) return false;
        synchronized (mObservers) {
            // False both for an observer never added and for one that is disabled.
            return Boolean.TRUE.equals(mObservers.get(listener));
        }
    }

    @Override
    public void handleNotSupported(Activity activity, Action action) {
        if (activity == null) return;
        // Posting to the main looper lets this be called from any thread; the action itself isn't
        // used, and the text is fixed.
        new Handler(Looper.getMainLooper()).post(() ->
                Toast.makeText(activity, "This feature is not supported", Toast.LENGTH_SHORT).show());
    }
}
