package com.sollario.reader_sdk.fragment;

import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.ReaderManagerInstance;

/**
 * Base of the SDK's fragments. It reads the arguments (setupArguments), inflates getLayout() and
 * sets the views up (setupViews, setupComponents). After create and on each resume it checks that
 * the reader manager is still set up: then doPostOnCreate / doOnPostResume run, else
 * onReaderManagerMissing, which restarts the app.
 */
public abstract class BaseFragment extends Fragment {
    protected View mRootView;
    protected final Handler mHandler = new Handler(Looper.getMainLooper());
    /** The main thread's handler (the same as mHandler). */
    protected final Handler mUIHandler = mHandler;
    /** True until the fragment has shown its content once. */
    protected boolean mIsFirstLoad = true;

    /** The layout the fragment shows. */
    protected abstract int getLayout();

    protected void setupArguments(Bundle args) {
    }

    protected void setupViews(View rootView) {
    }

    protected void setupComponents() {
    }

    /** Runs after create, when the reader manager is set up. */
    protected void doPostOnCreate(boolean isInitialized) {
    }

    /** Runs on each resume, when the reader manager is set up. */
    protected void doOnPostResume(boolean isInitialized) {
    }

    /** The reader manager is gone (the app was restarted by the system): start it afresh. */
    protected void onReaderManagerMissing() {
        if (getActivity() != null) ReaderManager.restartApp(getActivity());
    }

    /** Whether the fragment is on screen and can touch its views. */
    public boolean usable() {
        return isAdded() && getActivity() != null && !isDetached() && mRootView != null;
    }

    private void whenReaderManagerAlive(boolean resumed) {
        Application application = getActivity() == null ? null : getActivity().getApplication();
        ReaderManagerInstance.checkReaderManagerAlive(application, alive -> {
            if (!Boolean.TRUE.equals(alive)) onReaderManagerMissing();
            else if (resumed) doOnPostResume(true);
            else doPostOnCreate(true);
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupArguments(getArguments());
        whenReaderManagerAlive(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int layout = getLayout();
        mRootView = layout != 0 ? inflater.inflate(layout, container, false) : null;
        if (mRootView != null) {
            setupViews(mRootView);
            setupComponents();
        }
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        whenReaderManagerAlive(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mRootView = null;
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
