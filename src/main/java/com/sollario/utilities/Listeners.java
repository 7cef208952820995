package com.sollario.utilities;

/**
 * Callbacks shared by the SDK and the app.
 */
public interface Listeners {

    /** Told that a job finished, or that it failed. */
    interface CompleteFailedListener {
        void complete();

        void failed();
    }

    /** Given the result of a job. */
    interface SimpleResult<T> {
        void result(T result);
    }
}
