/*
 * Keeps the state that tracking managers share: the application, the session parameters, the
 * edition and page on screen and an on/off flag. Its event and action methods send nothing and
 * return false. Subclasses override them and the empty activity lifecycle hooks to reach an
 * analytics system.
 */
package com.sollario.reader_sdk.component.tracking;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.sollario.reader_sdk.IReaderManager;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.PageCollection;

import java.util.HashMap;
import java.util.Map;

/**
 * The base tracking manager: keeps the session parameters, the edition and page on screen and
 * whether tracking is on. It has no analytics system of its own, so it sends nothing; subclasses
 * add the systems.
 */
public class PSTrackingManager implements ITrackingManager {

    protected IReaderManager mReaderManager;
    protected Application mApplication;
    protected PageCollection mCurrentEdition;
    protected BaseReaderPage mCurrentPage;
    protected final HashMap<String, Object> mSessionParams = new HashMap<>();
    protected boolean mTrackingEnabled = true;

    public PSTrackingManager(IReaderManager readerManager) {
        mReaderManager = readerManager;
        // With no reader manager or context mApplication stays null; a context that is not itself
        // the Application is replaced by its application context.
        Context context = readerManager == null ? null : readerManager.getApplicationContext();
        if (context instanceof Application) mApplication = (Application) context;
        else if (context != null) mApplication = (Application) context.getApplicationContext();
    }

    @Override
    public boolean trackEvent(String eventName, HashMap<String, Object> params) {
        return false;
    }

    @Override
    public boolean trackAction(Action action) {
        return false;
    }

    @Override
    public void setSessionParams(Map<String, Object> params) {
        // The new map replaces the old one rather than merging, and null clears all session
        // parameters.
        mSessionParams.clear();
        if (params != null) mSessionParams.putAll(params);
    }

    @Override
    public boolean enableTracking() {
        // Only the flag changes; both this and disableTracking always report success.
        mTrackingEnabled = true;
        return true;
    }

    @Override
    public boolean disableTracking() {
        mTrackingEnabled = false;
        return true;
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onNewIntent(Activity activity) {
    }
}
