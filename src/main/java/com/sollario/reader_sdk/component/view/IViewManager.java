package com.sollario.reader_sdk.component.view;

/**
 * The app's own view state that the SDK hands around; the reader manager of an app that has one
 * supplies it (ReaderManager.getNewViewManager).
 */
public interface IViewManager {
}
