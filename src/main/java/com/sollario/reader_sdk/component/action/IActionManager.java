package com.sollario.reader_sdk.component.action;

import android.app.Activity;

/**
 * The action bus: every action notified goes to the enabled observers.
 */
public interface IActionManager {
    void notify(Action action);

    void addObserver(IActionListener listener);

    void removeObserver(IActionListener listener);

    void enableObserver(IActionListener listener);

    void disableObserver(IActionListener listener);

    boolean isObserving(IActionListener listener);

    /** Tells the user that the action can't be done here. */
    void handleNotSupported(Activity activity, Action action);
}
