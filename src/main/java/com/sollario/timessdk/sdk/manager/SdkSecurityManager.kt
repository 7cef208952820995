/*
 * Extends PSSecurityManager. During init it registers an action listener with the reader manager's
 * action manager. Init counts as complete only while the base is complete and that listener is
 * being observed. Failed access checks are broadcast as ACCESS_CHECK_CONTENT_FAILED actions that
 * carry the reason, and the page index and return listener when present.
 */
package com.sollario.timessdk.sdk.manager

import com.sollario.reader_sdk.IReaderManager
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.action.IActionListener
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.security.ISecurityCheckListener
import com.sollario.reader_sdk.component.security.PSSecurityManager

open class SdkSecurityManager(mReaderManager: IReaderManager?) : PSSecurityManager(mReaderManager) {

    protected var mActionListener: IActionListener? = null

    /**
     * The base init runs first. If the reader manager or its action manager is null, the listener
     * is never registered, so isInitComplete returns false even though onInitComplete(true) is
     * called. If an exception is thrown, onInitComplete is skipped.
     */
    override fun init(startupListener: ReaderManager.StartupListener?) {
        super.init(startupListener)
        try{
            mActionListener = IActionListener { action ->
                handleAction(action)
            }
            mActionListener?.let {
                mReaderManager?.actionManager?.apply {
                    addObserver(it)
                    enableObserver(it)
                }
            }
            onInitComplete(true)
        }catch (t: Throwable){
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName,t))
        }
    }

    override fun isInitComplete(): Boolean {
        // A missing reader manager or action manager makes the elvis operator return false.
        return (super.isInitComplete() &&
                mReaderManager?.actionManager?.isObserving(mActionListener) ?: false)
    }

    /**
     * Every action observed by mActionListener arrives here, and subclasses can override it to
     * react to specific action names.
     */
    protected open fun handleAction(action: Action?): Boolean {
        var handled = false
        try{
            if(action != null) {
                when(action.name) {
                    //Catch specific Action names when we want to react to an action
                    else -> {}
                }
            }
        }catch (t: Throwable){
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName,t))
        }
        return handled
    }

    override fun notifyAccessCheckFailure(reason: ISecurityCheckListener.ACCESS_RESPONSE, index: Int, returnListener: ISecurityCheckListener?) {
        try {
            val failedResponseAction = Action(Action.ActionName.ACCESS_CHECK_CONTENT_FAILED, this.javaClass.simpleName)
            failedResponseAction.addParam(Action.ActionParam.FAILED_ACCESS_REASON, reason)
            // An index of -1 means no page; the overload without an index passes -1, so PAGE_INDEX
            // is then left off.
            if(index > -1)
                failedResponseAction.addParam(Action.ActionParam.PAGE_INDEX, index)

            if(returnListener != null)
                failedResponseAction.addParam(Action.ActionParam.RETURN_LISTENER, returnListener)

            // Observers of the action manager receive the action, and they can reply through the
            // RETURN_LISTENER parameter.
            mReaderManager?.actionManager?.notify(failedResponseAction)
        }
        catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName,t))
        }
    }

    override fun notifyAccessCheckFailure(reason: ISecurityCheckListener.ACCESS_RESPONSE, returnListener: ISecurityCheckListener?) {
        notifyAccessCheckFailure(reason, -1, returnListener)
    }

    override fun isLoggedIn(): Boolean {
        return false
    }
}
