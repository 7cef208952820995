package com.sollario.reader_sdk.component.content;

import com.sollario.reader_sdk.IReaderManager;

/**
 * A manager that works for a reader manager.
 */
public abstract class BaseManager {
    protected IReaderManager mReaderManager;

    public BaseManager(IReaderManager readerManager) {
        mReaderManager = readerManager;
    }

    public IReaderManager getReaderManager() {
        return mReaderManager;
    }
}
