package com.sollario.timessdk.sdk.manager.tracking;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/** One analytics system the tracking manager sends events to. */
public interface ITrackingSystem {
    void trackEvent(Activity activity, String eventName, HashMap<String, Object> params);

    /** Parameters sent with every event of this session. */
    void setSessionParams(Map<String, Object> params);

    void updateActivity(Activity activity);

    void onPause(Activity activity);

    void onResume(Activity activity);

    void onNewIntent(Activity activity);
}
