package com.sollario.reader_sdk.component.action;

/**
 * An observer that also adds its own parameters to the actions it sends.
 */
public abstract class ReaderActionListener implements IActionListener {

    @Override
    public abstract boolean handleAction(Action action);

    /** Adds this listener's parameters to the action; none by default. */
    public void addParams(Action action) {
    }
}
