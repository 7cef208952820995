package com.sollario.reader_sdk.component.viewholders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.util.Consts;

/**
 * The card shown in place of a page that could not be loaded: what went wrong and a button to
 * try again (and, in debug builds, one to report the failure).
 */
public class ErrorCardVH {
    protected final ViewGroup mContainer;
    protected final View mView;
    protected final TextView mMessage;
    protected final View mRefreshButton;
    protected final View mCrashButton;

    public ErrorCardVH(ViewGroup container, View.OnClickListener refreshListener, View.OnClickListener crashListener) {
        mContainer = container;
        mView = LayoutInflater.from(container.getContext()).inflate(R.layout.reader_sdk_error_card, container, false);
        mMessage = mView.findViewById(R.id.reader_sdk_errorCard_message);
        mRefreshButton = mView.findViewById(R.id.reader_sdk_errorCard_refresh);
        mCrashButton = mView.findViewById(R.id.reader_sdk_errorCard_crash);
        mRefreshButton.setOnClickListener(refreshListener);
        mCrashButton.setOnClickListener(crashListener);
        mCrashButton.setVisibility(Consts.isDebug && crashListener != null ? View.VISIBLE : View.GONE);
        mRefreshButton.setVisibility(refreshListener != null ? View.VISIBLE : View.GONE);
    }

    public View getView() {
        return mView;
    }

    /** Shows the card with the message for this failure. */
    public void show(ContentException exception) {
        int message = exception != null && exception.getError() == ContentException.Reason.CONNECTION_ERROR
                ? R.string.reader_sdk_offline : R.string.reader_sdk_pageFailed;
        mMessage.setText(message);
        if (mView.getParent() == null) mContainer.addView(mView);
        mView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        if (mView.getParent() != null) mContainer.removeView(mView);
    }
}
