package com.sollario.reader_sdk.component.tracking;

import android.app.Activity;

import com.sollario.reader_sdk.component.action.Action;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends events and actions to the analytics systems.
 */
public interface ITrackingManager {

    /** Tracks an event; true when it was sent. */
    boolean trackEvent(String eventName, HashMap<String, Object> params);

    default boolean trackEvent(String eventName, Map<String, Object> params) {
        return trackEvent(eventName, params == null ? null : new HashMap<>(params));
    }

    /** Tracks the event that stands for this action; true when it was sent. */
    boolean trackAction(Action action);

    /** Parameters sent with every event of this session. */
    void setSessionParams(Map<String, Object> params);

    boolean enableTracking();

    boolean disableTracking();

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onNewIntent(Activity activity);
}
